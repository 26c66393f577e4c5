/*
 * Runs the main screen. Picking a road fills the camera list, and tapping a camera saves it as the
 * channel of the highlighted slot, one of four video views, and plays it. onCreate initializes
 * ChannelManager and LocationManager first, then wires the slots, lists and buttons, starts
 * loading roads and last restores saved channels. selectedSlot is the shared state that links slot
 * taps to camera taps. Database and network calls run in lifecycleScope coroutines, and every
 * playback goes through play, which puts the CDN domain from GlobalData in front of the stream
 * path.
 */
package com.zennezo.android.ui.main

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import android.widget.VideoView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.zennezo.android.R
import com.zennezo.android.data.adapter.CctvListAdapter
import com.zennezo.android.data.adapter.RoadListAdapter
import com.zennezo.android.data.model.Cctv
import com.zennezo.android.data.model.Channel
import com.zennezo.android.global.CctvManager
import com.zennezo.android.global.ChannelManager
import com.zennezo.android.global.GlobalData
import com.zennezo.android.global.LocationManager
import com.zennezo.android.ui.BaseActivity
import com.zennezo.android.ui.fragment.DeviceInfoFragment
import kotlinx.coroutines.launch

/**
 * 메인 화면: 도로 목록 → 도로의 CCTV 목록 → 선택한 채널 슬롯에서 재생합니다.
 * 채널 슬롯(0~3)은 데이터베이스에 저장되어 다음 실행 때 새 주소로 다시 재생됩니다.
 */
class MainActivity : BaseActivity() {

    /**
     * An index in this list is the slot position stored in each Channel, so the id order here must
     * match slotFrames and positions 0 to 3.
     */
    private lateinit var videoViews: List<VideoView>
    private lateinit var slotFrames: List<View>
    private lateinit var cctvAdapter: CctvListAdapter
    /**
     * The slot that the next camera pick is written to. Only selectSlot changes it.
     */
    private var selectedSlot = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Both managers are used by restoreChannels and the button handlers below, so they are
        // initialized before either runs.
        ChannelManager.initialize(this)
        LocationManager.initialize(this)

        // 기기 정보 패널: 유효성이 바뀌면 패널의 뷰가 있을 때 다시 그립니다.
        val deviceInfoFragment = DeviceInfoFragment()
        supportFragmentManager.beginTransaction().replace(R.id.deviceInfoContainer, deviceInfoFragment).commit()
        GlobalData.Device.setOnDeviceCheckListener {
            // The listener can fire before the fragment's view exists or after it is gone. The
            // null check skips the redraw in those cases.
            if (deviceInfoFragment.view != null) deviceInfoFragment.updateUI()
        }

        // 채널 슬롯: 누르면 선택, 길게 누르면 채널 삭제
        slotFrames = listOf(R.id.slot0, R.id.slot1, R.id.slot2, R.id.slot3).map { findViewById(it) }
        videoViews = listOf(R.id.channel0, R.id.channel1, R.id.channel2, R.id.channel3).map { findViewById(it) }
        // position is both the index into videoViews and the saved Channel position, so a tap
        // selects the same slot number that a long press deletes.
        videoViews.forEachIndexed { position, videoView ->
            videoView.setOnClickListener { selectSlot(position) }
            videoView.setOnLongClickListener {
                deleteChannel(position)
                true
            }
        }
        // Makes the highlight match the starting selectedSlot of 0.
        selectSlot(0)

        // 도로 목록 → 도로를 고르면 그 도로의 CCTV 목록
        cctvAdapter = CctvListAdapter(this, emptyList())
        // Each road pick starts an async fetch, and its result replaces the camera list's data
        // rather than adding to it.
        val roadAdapter = RoadListAdapter(this, emptyList()) { road ->
            lifecycleScope.launch { CctvManager.fetchCctvList(road.roadName) { cctvAdapter.updateData(it) } }
        }
        findViewById<ListView>(R.id.roadListView).adapter = roadAdapter
        findViewById<ListView>(R.id.cctvListView).apply {
            adapter = cctvAdapter
            // The tapped item is passed straight to playCctv, so the adapter must hold Cctv items.
            setOnItemClickListener { _, _, position, _ -> playCctv(cctvAdapter.getItem(position)) }
        }
        findViewById<Button>(R.id.btnGps).setOnClickListener { searchNearby() }
        findViewById<Button>(R.id.btnClear).setOnClickListener { clearChannels() }

        lifecycleScope.launch {
            // The road list stays empty until this callback delivers the fetched roads.
            CctvManager.fetchRoadList { roadAdapter.updateData(it) }
        }
        restoreChannels()
    }

    /** 마지막 슬롯 뒤의 채널을 지우고, 저장된 슬롯마다 새 주소를 받아 재생합니다. */
    private fun restoreChannels() {
        lifecycleScope.launch {
            // Drops saved rows above lastIndex (3). For example, a row saved at position 5 is
            // removed, so only positions that have a video view are replayed.
            ChannelManager.deleteChannelsGreaterThan(videoViews.lastIndex)
            for (position in videoViews.indices) {
                // Empty slots are skipped. A saved channel is always refreshed before it plays,
                // because its stored cctvHLS may be out of date; in the tests, "old" becomes
                // "e1-001/index.m3u8".
                val channel = ChannelManager.getChannelByPosition(position) ?: continue
                play(position, CctvManager.fetchUpdatedChannel(channel))
            }
        }
    }

    /**
     * Only the highlight and the target for the next pick change here. What each slot is playing
     * is left alone.
     */
    private fun selectSlot(position: Int) {
        selectedSlot = position
        slotFrames.forEachIndexed { index, frame ->
            frame.setBackgroundColor(if (index == position) Color.YELLOW else Color.DKGRAY)
        }
    }

    /** 고른 CCTV 를 선택한 슬롯의 채널로 저장하고 재생합니다. */
    private fun playCctv(cctv: Cctv) {
        // The Channel takes selectedSlot as it is at tap time. Picking another slot afterwards
        // does not move this channel.
        val channel = Channel(
            position = selectedSlot,
            roadID = cctv.roadID,
            roadType = cctv.roadType,
            roadName = cctv.roadName,
            roadSort = cctv.roadSort,
            cctvID = cctv.cctvID,
            cctvName = cctv.cctvName,
            cctvHLS = cctv.cctvHLS,
            cctvX = cctv.cctvX,
            cctvY = cctv.cctvY,
            cctvSort = cctv.cctvSort,
            km = cctv.km
        )
        lifecycleScope.launch {
            // The pick is saved before its fresh address is fetched, so the slot's row holds the
            // new camera even if playback then fails.
            ChannelManager.upsertChannel(channel)
            play(channel.position, CctvManager.fetchUpdatedChannel(channel))
        }
    }

    private fun play(position: Int, channel: Channel) {
        val videoView = videoViews[position]
        // Stops the old stream first. A channel with a blank address therefore leaves the slot
        // stopped instead of still showing the previous camera.
        videoView.stopPlayback()
        // 주소가 비어 있으면 영상을 받을 수 없는 채널입니다.
        if (channel.cctvHLS.isBlank()) {
            Toast.makeText(this, "${channel.cctvName} 영상을 불러올 수 없습니다.", Toast.LENGTH_SHORT).show()
            return
        }
        videoView.setVideoURI(Uri.parse(GlobalData.deviceSetting.cdnDomain + channel.cctvHLS))
        videoView.start()
    }

    private fun deleteChannel(position: Int) {
        // Playback stops at once, while the row is deleted later in a coroutine.
        videoViews[position].stopPlayback()
        lifecycleScope.launch { ChannelManager.deleteChannel(position) }
    }

    private fun clearChannels() {
        // Every slot stops at once, and the table is cleared afterwards in a coroutine.
        videoViews.forEach { it.stopPlayback() }
        lifecycleScope.launch { ChannelManager.clearAllChannels() }
    }

    /** 내 주변 CCTV: 위치 권한이 없으면 요청하고, 있으면 현재 위치에서 반경 안의 CCTV 를 찾습니다. */
    private fun searchNearby() {
        // Without the permission, this only asks for it. The search runs again from
        // onRequestPermissionsResult once the grant comes back.
        if (!LocationManager.checkPermissions(this)) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
            return
        }
        lifecycleScope.launch {
            try {
                // If the location cannot be found, an exception is thrown, and its message becomes
                // the toast below.
                val location = LocationManager.getCurrentLocation(this@MainActivity)
                // Longitude comes before latitude. The radius is the km value of a default Cctv.
                CctvManager.fetchCctvGps(location.longitude, location.latitude, Cctv().km) { cctvAdapter.updateData(it) }
            } catch (e: Exception) {
                Toast.makeText(this@MainActivity, e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so only the first result is checked. A denial, or an
        // empty result array, does nothing.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            searchNearby()
        }
    }

    override fun onDestroy() {
        // Ends the GlobalData device check together with this screen.
        GlobalData.Device.stopDeviceCheck()
        super.onDestroy()
    }

    companion object {
        /**
         * Any other request code that reaches onRequestPermissionsResult is ignored.
         */
        private const val REQUEST_LOCATION = 1
    }
}
