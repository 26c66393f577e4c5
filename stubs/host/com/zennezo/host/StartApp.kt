package com.zennezo.host

import android.os.Looper
import android.widget.TextView
import com.zennezo.android.R
import com.zennezo.android.ui.launcher.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * 시작 명령(README): 앱을 Android 처럼 Robolectric 위에서 띄웁니다. 백엔드 대체 서버를 켜고, 앱이 부팅된 뒤
 * LauncherActivity 를 열고, 런처가 일하는 동안 메인 루퍼를 돌리며 사용자가 보는 것(로딩 문구, 토스트, 마지막 화면)을 출력합니다.
 * 보안 검사가 실패해 1초 뒤 종료가 예약되었으면 시계를 움직이지 않습니다(움직이면 JVM 이 끝납니다).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        BackendStub.start()
        val looper = shadowOf(Looper.getMainLooper())
        var toasts = 0
        fun printToasts() {
            while (toasts < ShadowToast.shownToastCount()) {
                toasts++
                println("토스트: ${ShadowToast.getTextOfLatestToast()}")
            }
        }
        looper.idle()
        printToasts()
        val killScheduled = toasts > 0

        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val loading = activity.findViewById<TextView>(R.id.tvLoading)
        var shown = ""
        val deadline = System.currentTimeMillis() + 15_000
        do {
            if (loading.text.toString() != shown) {
                shown = loading.text.toString()
                println("로딩 문구: $shown")
            }
            printToasts()
            Thread.sleep(20)
            if (killScheduled) looper.idle() else looper.idleFor(Duration.ofMillis(100))
        } while (!activity.isFinishing && System.currentTimeMillis() < deadline)
        printToasts()
        val next = shadowOf(activity).nextStartedActivity
        println(
            when {
                next != null -> "화면: ${next.component?.shortClassName}"
                activity.isFinishing -> "화면: 없음 (LauncherActivity 종료)"
                else -> "화면: LauncherActivity"
            }
        )
    }
}
