/*
 * Fetches the current Firebase Cloud Messaging token once on init and hands it, or any later token
 * passed to updateToken, to GlobalData.Device for upload on an IO coroutine.
 */
package com.zennezo.android.global

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object FcmManager {

    fun init(context: Context) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e("JCCTV", "FCM 토큰 가져오기 실패", task.exception)
                // On failure nothing is sent; the error is only logged.
                return@addOnCompleteListener
            }
            val token = task.result
            Log.d("JCCTV", "현재 FCM 토큰: $token")
            updateToken(token)
        }
    }

    fun updateToken(token: String) {
        Log.d("JCCTV", "새로운 FCM 토큰 업데이트: $token")
        // A new scope per call runs the suspend upload off the caller's thread without the caller
        // waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            GlobalData.Device.fcmTokenSendToServer(token)
        }
    }
}
