/*
 * Opens MainActivity directly, with GlobalData's CDN domain set and an empty channel table, then
 * drives its slots, lists, buttons and back press. setUp starts BackendStub, initializes
 * ChannelManager and clears all channels, so rows from one test are not replayed in the next. slot
 * maps a position to its VideoView, and saved reads a stored channel on the main coroutine.
 * playingUri waits until a URI is set and returns it only while the view reports that it is
 * playing.
 */
package com.zennezo.android.ui.main

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.zennezo.android.R
import com.zennezo.android.data.model.Channel
import com.zennezo.android.data.model.DeviceSetting
import com.zennezo.android.global.ChannelManager
import com.zennezo.android.global.GlobalData
import com.zennezo.android.idleUntil
import com.zennezo.android.runOnMain
import com.zennezo.host.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** 런처의 기기 확인 뒤에서 시작합니다: GlobalData 를 채우고 MainActivity 를 바로 엽니다. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the prefix that play puts before every stream path, so each expected URI is cdn plus
     * the stub's path.
     */
    private val cdn = "http://localhost:18080/hls/"

    @Before
    fun setUp() {
        BackendStub.start()
        GlobalData.deviceSetting = DeviceSetting(cdnDomain = cdn)
        ChannelManager.initialize(app)
        runOnMain { ChannelManager.clearAllChannels() }
    }

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.slot(position: Int) =
        findViewById<VideoView>(listOf(R.id.channel0, R.id.channel1, R.id.channel2, R.id.channel3)[position])
    private fun MainActivity.list(id: Int) = findViewById<ListView>(id).adapter
    private fun saved(position: Int) = runOnMain { ChannelManager.getChannelByPosition(position) }
    private fun playingUri(slot: VideoView): String? {
        idleUntil { shadowOf(slot).videoURIString != null }
        // Returns null when a URI was set but the view is not playing.
        return shadowOf(slot).videoURIString.takeIf { slot.isPlaying }
    }

    @Test
    fun roadThenCameraPlaysInSelectedSlot() {
        val activity = open()
        val roads = activity.list(R.id.roadListView)
        // The stub serves three roads. Clicking the second row fetches that road's two cameras.
        idleUntil { roads.count == 3 }
        roads.getView(1, null, activity.findViewById(R.id.roadListView)).performClick()
        val cameras = activity.list(R.id.cctvListView)
        idleUntil { cameras.count == 2 }
        // The slot is selected before the camera is tapped, so the camera lands in slot 2.
        activity.slot(2).performClick()
        // List position 1 is the second camera. Both the playing URI and the saved row end up at
        // slot 2.
        activity.findViewById<ListView>(R.id.cctvListView).performItemClick(null, 1, 1)
        assertEquals(cdn + "e50-002/index.m3u8", playingUri(activity.slot(2)))
        assertEquals("신갈JC", saved(2)?.cctvName)
        assertEquals("영동고속도로", saved(2)?.roadName)
    }

    @Test
    fun gpsAsksPermissionThenListsNearbyCameras() {
        val activity = open()
        activity.findViewById<TextView>(R.id.btnGps).performClick()
        // The first click has no permission yet, so it only sends a request for fine location.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The permission is granted but no location is known yet, so the search fails and its
        // message is shown as a toast.
        idleUntil { ShadowToast.shownToastCount() == 1 }
        assertEquals("위치를 가져올 수 없습니다.", ShadowToast.getTextOfLatestToast())

        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).simulateLocation(
            Location(android.location.LocationManager.GPS_PROVIDER).apply { longitude = 127.09; latitude = 37.40 })
        activity.findViewById<TextView>(R.id.btnGps).performClick()
        val cameras = activity.list(R.id.cctvListView)
        idleUntil { cameras.count > 0 }
        assertEquals(listOf("판교JC"), (0 until cameras.count).map { (cameras.getItem(it) as com.zennezo.android.data.model.Cctv).cctvName })
    }

    @Test
    fun restartTrimsAndReplaysSavedSlotsWithFreshAddresses() {
        // Saves a known camera at position 1, an unknown id at position 3 and a row at position 5,
        // which is beyond the last slot.
        runOnMain {
            ChannelManager.upsertChannel(Channel(position = 1, cctvID = "E1-001", cctvName = "서울TG", cctvHLS = "old"))
            ChannelManager.upsertChannel(Channel(position = 3, cctvID = "GONE", cctvName = "폐쇄", cctvHLS = "old"))
            ChannelManager.upsertChannel(Channel(position = 5, cctvID = "E1-002"))
        }
        val activity = open()
        // The restored slot plays the fresh address, not the stored "old".
        assertEquals(cdn + "e1-001/index.m3u8", playingUri(activity.slot(1)))
        idleUntil { ShadowToast.shownToastCount() == 1 }
        // The unknown id gets a blank address, so the slot shows the toast and stays stopped.
        assertEquals("폐쇄 영상을 불러올 수 없습니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.slot(3).isPlaying)
        // Position 5 is above the last slot index, so it was trimmed on start.
        assertNull(saved(5))
    }

    @Test
    fun longPressAndClearRemoveChannels() {
        runOnMain {
            ChannelManager.upsertChannel(Channel(position = 0, cctvID = "E1-001"))
            ChannelManager.upsertChannel(Channel(position = 2, cctvID = "E1-002"))
        }
        val activity = open()
        // Waits until both slots are playing before the long press.
        playingUri(activity.slot(0))
        playingUri(activity.slot(2))
        activity.slot(0).performLongClick()
        // Deletion runs in a coroutine, so the test waits for the row to disappear. Slot 2 keeps
        // playing.
        idleUntil { saved(0) == null }
        assertFalse(activity.slot(0).isPlaying)
        assertTrue(activity.slot(2).isPlaying)
        activity.findViewById<TextView>(R.id.btnClear).performClick()
        // Clearing stops every slot and empties the table.
        idleUntil { saved(2) == null }
        assertFalse(activity.slot(2).isPlaying)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = open()
        // Back press goes through the dispatcher and opens the exit dialog. The activity finishes
        // only after the positive button is pressed.
        activity.onBackPressedDispatcher.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("앱 종료", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text)
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.isFinishing }
    }

    @Test
    fun validityChangeRefreshesDevicePanel() {
        GlobalData.Device.clientId = "1234567890"
        GlobalData.Device.expireDate = "20991231"
        GlobalData.Device.isValid = true
        val activity = open()
        val expiry = activity.findViewById<TextView>(R.id.expireDateTextView)
        assertEquals("만료일 : 2099년 12월 31일", expiry.text.toString())
        // The stub refuses the device check, which clears clientId and validity. The listener
        // registered in onCreate then redraws the panel.
        GlobalData.Device.runDeviceCheck()
        idleUntil { expiry.text.toString() == "만료일 : 조회안됨" }
        assertEquals("사용자번호 : ", activity.findViewById<TextView>(R.id.clientIdTextView).text.toString())
    }
}
