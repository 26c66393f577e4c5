package com.zennezo.android.global

import android.content.Context
import android.provider.Settings

/**
 * USB 디버깅(adb_enabled) 설정이 켜져 있는지 확인합니다.
 */
object UsbChecker {
    /**
     * A missing setting reads as 0, so it counts as off.
     */
    fun isUsbDebuggingEnabled(context: Context): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.ADB_ENABLED, 0) == 1
}
