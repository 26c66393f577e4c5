/*
 * Hands the messaging service data messages and a new token, as Firebase would. It then checks the
 * posted notification, the device check sent to BackendStub and the token stored there. receive
 * builds a RemoteMessage from key/value pairs. shows flattens a notification into channel, title,
 * text, icon and target activity, so each case compares a single list. The stub is started and its
 * checked-device map cleared before each test, so one test's device checks do not show up in the
 * next.
 */
package com.zennezo.android

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import com.google.firebase.messaging.RemoteMessage
import com.zennezo.android.global.GlobalData
import com.zennezo.android.ui.launcher.LauncherActivity
import com.zennezo.android.ui.main.MainActivity
import com.zennezo.host.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppTask

/** Firebase 가 하듯 서비스에 메시지와 새 토큰을 건넵니다. */
@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The service's callbacks are called on this instance directly instead of through Firebase.
     */
    private val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    /**
     * A getter, so each read sees the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        BackendStub.start()
        BackendStub.checkedDevices.clear()
    }

    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("to").setData(mapOf(*data)).build())

    private fun Notification.shows() = listOf(
        channelId, extras.getString(Notification.EXTRA_TITLE), extras.getString(Notification.EXTRA_TEXT),
        smallIcon.resId, shadowOf(contentIntent).savedIntent.component?.className
    )

    @Test
    fun notificationOpensLauncherWhenAppIsNotRunning() {
        // With no app task running, tapping the notification opens LauncherActivity.
        receive("action" to "show_notification", "title" to "도로 정보", "body" to "정체 구간")
        assertEquals(
            listOf("jcctv_fcm_channel", "도로 정보", "정체 구간", R.drawable.ic_notification, LauncherActivity::class.java.name),
            notifications.single().shows()
        )
    }

    @Test
    fun notificationWithDefaultsOpensMainScreenWhenAppIsRunning() {
        // A recent task whose base activity is MainActivity makes the app look like it is running,
        // so the notification opens MainActivity. The missing title and body fall back to
        // defaults.
        val task = ShadowAppTask.newInstance()
        shadowOf(task).setTaskInfo(ActivityManager.RecentTaskInfo().apply {
            baseActivity = ComponentName(app, MainActivity::class.java)
        })
        shadowOf(app.getSystemService(ActivityManager::class.java)).setAppTasks(listOf(task))
        receive("action" to "show_notification")
        assertEquals(
            listOf("jcctv_fcm_channel", "알림", "새로운 메시지가 도착했습니다.", R.drawable.ic_notification, MainActivity::class.java.name),
            notifications.single().shows()
        )
    }

    @Test
    fun checkDeviceAsksBackendAndRefusalReachesListener() {
        GlobalData.Device.clientId = "1234567890"
        GlobalData.Device.isValid = true
        val seen = mutableListOf<Boolean>()
        GlobalData.Device.setOnDeviceCheckListener { seen += it }
        // Counts only the listener calls that come after the message.
        val before = seen.size
        receive("action" to "check_device")
        // The backend answers on another thread, so the test waits for a new listener call instead
        // of asserting right away.
        idleUntil { seen.size > before }
        assertEquals(false, seen.last())
        // A refusal also empties clientId.
        assertEquals("", GlobalData.Device.clientId)
        assertTrue(BackendStub.checkedDevices.containsKey(GlobalData.Device.uniqueId))
    }

    @Test
    fun otherActionDoesNothing() {
        receive("action" to "unknown", "title" to "t")
        // There is nothing to wait for here. The short sleep gives any request that was wrongly
        // started time to reach the stub before the checks.
        Thread.sleep(300)
        assertTrue(notifications.isEmpty())
        assertTrue(BackendStub.checkedDevices.isEmpty())
    }

    @Test
    fun newTokenIsSentForThisDevice() {
        service.onNewToken("token-1")
        // Passes once the stub holds "token-1" under this device's id. If that never happens,
        // idleUntil fails after 10 seconds.
        idleUntil { BackendStub.tokens[GlobalData.Device.uniqueId] == "token-1" }
    }
}
