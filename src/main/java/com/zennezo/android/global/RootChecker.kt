package com.zennezo.android.global

import android.os.Build
import java.io.File

/**
 * 루팅 여부를 판별합니다: test-keys 로 서명된 빌드이거나, 흔히 쓰이는 위치에 su 바이너리가 있으면 루팅된 기기입니다.
 */
object RootChecker {
    /**
     * Finding any one of these paths is enough to count as rooted; the search stops at the first
     * hit.
     */
    private val suPaths = listOf(
        "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    )

    /**
     * Build.TAGS may be null, and a null value counts as not signed with test-keys.
     */
    fun isDeviceRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || suPaths.any { File(it).exists() }
}
