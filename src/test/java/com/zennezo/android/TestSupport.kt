package com.zennezo.android

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/**
 * 백엔드 응답은 다른 스레드에서 오므로, 메인 루퍼를 시계를 움직이지 않고 돌리며 조건이 참이 되기를 기다립니다.
 */
fun idleUntil(condition: () -> Boolean) {
    // Waits at most ten seconds; after that check() throws IllegalStateException.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // The condition is tested before the deadline, so a condition met on the last pass still
        // succeeds.
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "조건을 기다리다 시간 초과" }
        Thread.sleep(10)
    }
}

/** 앱처럼 메인 스레드의 코루틴에서 block 을 돌리고, 끝날 때까지 메인 루퍼를 돌립니다. */
fun <T> runOnMain(block: suspend () -> T): T {
    var result: Result<T>? = null
    // runCatching keeps a failure inside block so it can be rethrown on the test thread instead of
    // being lost in the coroutine.
    CoroutineScope(Dispatchers.Main).launch { result = runCatching { block() } }
    idleUntil { result != null }
    // Safe to force: idleUntil returns only once result is set.
    return result!!.getOrThrow()
}
