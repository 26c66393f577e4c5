package com.zennezo.android.global

import android.content.Context

/**
 * The native library loads on first access to this object, so the first call to either function
 * can throw if the library is absent.
 */
object NativeLib {

    // 네이티브 라이브러리에서 서명 해시 문자열을 가져옵니다.
    external fun getEncryptedSignatureHash(context: Context): String

    // 네이티브 라이브러리에서 기기 고유 ID 문자열을 가져옵니다.
    external fun getHiddenUniqueId(context: Context): String

    /**
     * Runs once, before either external function can be bound.
     */
    init {
        // libnative-lib.so 를 로드합니다.
        System.loadLibrary("native-lib")
    }
}
