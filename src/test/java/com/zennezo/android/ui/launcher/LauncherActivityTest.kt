/*
 * Starts LauncherActivity against BackendStub, which refuses the device check, and checks that the
 * launcher shows a toast and finishes.
 */
package com.zennezo.android.ui.launcher

import com.zennezo.android.idleUntil
import com.zennezo.host.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Test
    fun refusedDeviceCheckShowsToastAndCloses() {
        BackendStub.start()
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Finishing follows the backend's answer from another thread, so the test waits for it.
        idleUntil { activity.isFinishing }
        assertEquals("사용자번호를 불러오지 못했습니다.", ShadowToast.getTextOfLatestToast())
    }
}
