package com.zennezo.android.observer

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.Toast
import com.zennezo.android.ui.main.MainActivity
import kotlin.system.exitProcess

/**
 * USB 디버깅 설정 변경을 감지하는 ContentObserver입니다.
 * 변경이 감지되면 사용자에게 알린 뒤 1초 후 애플리케이션을 종료합니다.
 */
class UsbDebuggingObserver(handler: Handler, private val context: Context) : ContentObserver(handler) {

    /**
     * Any change to the observed setting triggers shutdown, including switching it off; the new
     * value is never read.
     */
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)

        // 사용자에게 알림을 표시하기 위해 Toast를 사용합니다.
        Toast.makeText(context, "USB 디버깅 감지됨! 1초뒤 앱을 종료합니다.", Toast.LENGTH_LONG).show()

        // 1초 뒤 앱을 종료합니다.
        Handler(Looper.getMainLooper()).postDelayed({
            // 컨텍스트가 MainActivity인지 안전하게 확인하고 종료를 시도합니다.
            (context as? MainActivity)?.finishAffinity()

            // 추가적으로 프로세스를 강제 종료하여 확실하게 앱을 닫습니다.
            Process.killProcess(Process.myPid())
            // Normally not reached, because killProcess ends this process first.
            exitProcess(0)
        }, 1000) // 1000ms = 1초
    }
}
