/*
 * Tests how CctvManager and GlobalData.Device talk to BackendStub, which is started before each
 * test. names runs a callback-style fetch on the main coroutine and keeps the list the callback
 * last received. It maps each item to its camera name, or to its road name when the camera name is
 * empty, so road results and camera results both compare as string lists.
 */
package com.zennezo.android.global

import android.os.Build
import com.zennezo.android.data.model.Cctv
import com.zennezo.android.data.model.Channel
import com.zennezo.android.runOnMain
import com.zennezo.host.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** CctvManager 와 GlobalData.Device 가 백엔드 대체 서버와 주고받는 것 */
@RunWith(RobolectricTestRunner::class)
class BackendTest {
    @Before
    fun startBackend() = BackendStub.start()

    private fun names(fetch: suspend ((List<Cctv>) -> Unit) -> Unit): List<String> = runOnMain {
        var list = emptyList<Cctv>()
        // If the callback never runs, the list stays empty, as happens for an unknown road.
        fetch { list = it }
        list
    }.map { it.cctvName.ifEmpty { it.roadName } }

    @Test
    fun roadsThenARoadsCameras() {
        assertEquals(listOf("경부고속도로", "영동고속도로", "국도1호선"), names { CctvManager.fetchRoadList(it) })
        assertEquals(listOf("마성터널", "신갈JC"), names { CctvManager.fetchCctvList("영동고속도로", it) })
        assertEquals(emptyList<String>(), names { CctvManager.fetchCctvList("없는도로", it) })
    }

    @Test
    fun gpsGivesCamerasWithinRadiusNearestFirst() {
        // 판교JC 가 약 0.4km, 서울TG 가 약 5.7km, 나머지는 10km 밖입니다.
        assertEquals(listOf("판교JC", "서울TG"), names { CctvManager.fetchCctvGps(127.09, 37.40, 6, it) })
        // Lowering the radius from 6 to 5 drops the camera at about 5.7 km and keeps only the one
        // at about 0.4 km.
        assertEquals(listOf("판교JC"), names { CctvManager.fetchCctvGps(127.09, 37.40, 5, it) })
    }

    @Test
    fun channelGetsFreshAddressOrBlank() {
        val channel = Channel(position = 0, cctvID = "E1-002", cctvHLS = "old")
        // A known id gets the stub's lowercase path in place of "old". An unknown id gets a blank
        // address, which play treats as unplayable.
        assertEquals("e1-002/index.m3u8", runOnMain { CctvManager.fetchUpdatedChannel(channel) }.cctvHLS)
        assertEquals("", runOnMain { CctvManager.fetchUpdatedChannel(channel.copy(cctvID = "X")) }.cctvHLS)
    }

    @Test
    fun deviceSettingOrNullWhenServerDown() {
        assertEquals("http://localhost:18080/hls/", runOnMain { CctvManager.fetchDeviceSetting() }?.cdnDomain)
        // With the stub stopped, fetchDeviceSetting returns null instead of throwing. finally
        // restarts the stub for the tests that follow.
        BackendStub.stop()
        try {
            assertNull(runOnMain { CctvManager.fetchDeviceSetting() })
        } finally {
            BackendStub.start()
        }
    }

    @Test
    fun deviceCheckIsRefused() {
        GlobalData.Device.clientId = "1234567890"
        GlobalData.Device.isValid = true
        // A refusal returns false, empties clientId and clears isValid. The stub records
        // Build.MODEL under this device's uniqueId.
        assertFalse(runOnMain { GlobalData.Device.startDeviceCheck() })
        assertEquals("", GlobalData.Device.clientId)
        assertFalse(GlobalData.Device.isValid)
        assertEquals(Build.MODEL, BackendStub.checkedDevices[GlobalData.Device.uniqueId])
    }
}
