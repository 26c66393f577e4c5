package com.zennezo.android

import android.app.Application
import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.zennezo.android.global.FcmManager
import com.zennezo.android.global.GlobalData
import com.zennezo.android.global.NativeLib
import com.zennezo.android.global.RootChecker
import com.zennezo.android.global.UsbChecker
import com.zennezo.android.observer.UsbDebuggingObserver
import kotlin.system.exitProcess

/**
 * 애플리케이션 최초 구동 시 기기의 고유 정보를 획득하고 FCM을 초기화하며
 * 보안 관련 검증 블록(Root, USB Debugging)을 실행하는 시스템 부트스트랩 클래스입니다.
 */
open class MyApplication : Application() {

    /**
     * 앱의 프로세스가 메모리에 로드되는 시점에 최초로 호출됩니다.
     */
    override fun onCreate() {
        // Device data is filled in before the security checks, so it is set even when a check
        // later ends the process.
        super.onCreate()
        
        // 1. 전역 객체에 저장할 네이티브 기반 서명 정보 및 고유 식별자 획득
        initGlobalData()
        
        // 2. 기기 무결성에 대한 시스템 보안 수준(권한) 우회 감지
        Log.d("JCCTV", "MyApplication-3 : USB,Rooting Check")
        checkSecurityRestrictions(this)
    }

    /**
     * 네이티브 라이브러리에서 얻은 기기 고유 식별자와 서명 해시 값을
     * GlobalData 스코프에 저장하고 FCM을 초기화합니다.
     */
    private fun initGlobalData() {
        Log.d("JCCTV", "MyApplication-1 : Fill Device Data")
        GlobalData.Device.apply {
            uniqueId = NativeLib.getHiddenUniqueId(this@MyApplication)
            signKey = NativeLib.getEncryptedSignatureHash(this@MyApplication)
        }

        Log.d("JCCTV", "MyApplication-2 : FCM init")
        FcmManager.init(this)
    }
    
    /**
     * USB 디버깅 스위치(adb_enabled) 또는 관리 권한(Root) 조작 여부를 판별하여
     * 보안 프로토콜을 준수하지 않는 환경이라면 강제로 프로세스를 종료(Kill)합니다.
     */
    private fun checkSecurityRestrictions(context: Context) {
        // 1. USB 디버깅 체크
        if (UsbChecker.isUsbDebuggingEnabled(context)) {
            // This call does not return early: execution continues, and the process ends only
            // after the delayed kill.
            showToastAndExit(context, "USB 디버깅이 활성화되어 있어 앱을 실행할 수 없습니다.")
        }

        // USB 디버깅이 켜지는 순간을 감지하기 위해 콘텐츠 옵저버 등록
        val usbDebuggingObserver = UsbDebuggingObserver(Handler(mainLooper), context)
        // Registered even after a failed USB check, so changes to the ADB setting are still
        // observed until the process dies.
        contentResolver.registerContentObserver(
            android.provider.Settings.Global.getUriFor(android.provider.Settings.Global.ADB_ENABLED),
            false,
            usbDebuggingObserver
        )

        // 2. 루팅 체크
        if (RootChecker.isDeviceRooted()) {
            // If both checks fail, two kills are posted; the first one to run ends the process.
            showToastAndExit(context, "이 앱은 루팅된 기기에서 사용할 수 없습니다.")
        }
    }
    
    /**
     * 무결성 침해 사실을 사용자에게 고지하고 정해진 시간 이후 프로세스를 종료시킵니다.
     */
    private fun showToastAndExit(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        // The 1000 ms delay gives the Toast time to appear before the process is killed.
        Handler(mainLooper).postDelayed({
            android.os.Process.killProcess(android.os.Process.myPid())
            // Runs only if killProcess has not already ended the process.
            exitProcess(0)
        }, 1000)
    }
}
