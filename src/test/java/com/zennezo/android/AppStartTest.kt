/*
 * Checks app start-up and the security helpers under Robolectric: the device id, the observer of
 * the ADB setting, the root and USB rules, and the signature hash read through NativeLib. Some
 * tests change global settings or build tags during the test.
 */
package com.zennezo.android

import android.content.pm.Signature
import android.os.Looper
import android.provider.Settings
import com.zennezo.android.global.GlobalData
import com.zennezo.android.global.NativeLib
import com.zennezo.android.global.RootChecker
import com.zennezo.android.global.UsbChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun bootFillsStableDeviceIdWithoutSecurityToast() {
        val id = GlobalData.Device.uniqueId
        // The id must be exactly 64 uppercase hex characters, the length of a SHA-256 digest in
        // hex. The id itself is the failure message.
        assertTrue(id, id.matches(Regex("[0-9A-F]{64}")))
        assertEquals(id, NativeLib.getHiddenUniqueId(app))
        // A normal start shows no toast, so none of the security checks fired.
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun adbSettingChangeReachesObserver() {
        // 시계를 움직이지 않습니다: 1초 뒤의 종료가 JVM 을 끝내기 때문입니다.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        // Runs the pending main-looper work without moving the clock forward. The observer's toast
        // appears, but the delayed exit never runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("USB 디버깅 감지됨! 1초뒤 앱을 종료합니다.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun securityRules() {
        assertFalse(UsbChecker.isUsbDebuggingEnabled(app))
        assertFalse(RootChecker.isDeviceRooted())
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        assertTrue(UsbChecker.isUsbDebuggingEnabled(app))
        // isDeviceRooted uses contains, so "test-keys" anywhere in a comma-separated tag string
        // counts as rooted.
        ShadowBuild.setTags("release-keys,test-keys")
        assertTrue(RootChecker.isDeviceRooted())
    }

    @Test
    fun signatureHashIsCertificateSha256() {
        // With no signatures set on the package, the hash is an empty string.
        assertEquals("", NativeLib.getEncryptedSignatureHash(app))
        val certificate = byteArrayOf(0x30, 0x01, 0x02)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(certificate))
        // The expected value is the SHA-256 of the certificate bytes as uppercase hex, two digits
        // per byte.
        val expected = MessageDigest.getInstance("SHA-256").digest(certificate).joinToString("") { "%02X".format(it) }
        assertEquals(expected, NativeLib.getEncryptedSignatureHash(app))
    }
}
