package com.zennezo.host

import com.google.firebase.FirebaseApp
import com.zennezo.android.MyApplication
import java.security.Security

/**
 * 호스트(Android 기기)의 몫: 기기에서는 Application.onCreate 전에 FirebaseInitProvider 가 Firebase 를 초기화하고
 * 시스템이 AndroidKeyStore 공급자를 설치해 둡니다. Robolectric 은 둘 다 하지 않으므로 여기서 한 뒤 앱을 시작합니다.
 * robolectric.properties 의 application 으로 지정됩니다.
 */
class HostApplication : MyApplication() {
    override fun onCreate() {
        FirebaseApp.initializeApp(this)
        Security.addProvider(AndroidKeyStoreStub)
        super.onCreate()
    }
}
