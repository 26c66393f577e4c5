/*
 * Holds process-wide device state: a settings object and, in Device, the fields the server returns
 * for this device's uniqueId. checkDevice posts uniqueId and the build model, then fills clientId,
 * modelNm, expireDate and isValid from the reply. It clears them on an error response, an
 * exception or an unusable clientId. Validity changes are published through a LiveData that
 * callers subscribe to with setOnDeviceCheckListener. startDeviceCheck runs one check and, when
 * clientId is usable, starts an hourly main-thread runnable that stopDeviceCheck cancels.
 */
package com.zennezo.android.global

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zennezo.android.data.api.RetrofitClient
import com.zennezo.android.data.model.DeviceA
import com.zennezo.android.data.model.DeviceSetting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object GlobalData {

    var deviceSetting: DeviceSetting = DeviceSetting()

    object Device {
        // Both requests send uniqueId as it stands here; nothing in this object assigns it.
        var uniqueId: String = ""
        var signKey: String = ""
        var clientId: String = ""
        var modelNm: String = ""
        var expireDate: String = ""

        // 데이터 변화 감지를 위한 LiveData
        private val _isValidLiveData = MutableLiveData(false)
        var isValid: Boolean = false
        private val isValidLiveData: LiveData<Boolean> get() = _isValidLiveData

        // Only a non-blank clientId other than the ten-zero literal counts, so both "" and
        // "0000000000" give false.
        val isUserNumberReady: Boolean get() = clientId.isNotBlank() && clientId != "0000000000"

        suspend fun fcmTokenSendToServer(fcmToken: String) {
            try {
                val response = RetrofitClient.apiService.fcmTokenSendToServer(DeviceA(uniqueId = uniqueId, fcmToken = fcmToken))
                if (response.isSuccessful) {
                    Log.d("JCCTV", response.toString())
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
        }

        private suspend fun checkDevice() {
            try {
                Log.d("JCCTV", "🔍 checkDevice() 실행됨")
                val response = RetrofitClient.apiService.checkDevice(DeviceA(uniqueId = uniqueId, modelNm = Build.MODEL))
                if (response.isSuccessful) {
                    Log.d("JCCTV", response.toString())
                    val device = response.body()
                    // A successful response with an empty body leaves every field empty or false,
                    // which fails isUserNumberReady and triggers the reset below.
                    clientId = device?.clientId ?: ""
                    modelNm = device?.modelNm ?: ""
                    expireDate = device?.expireDate ?: ""
                    isValid = device?.isValid ?: false
                    // postValue is used because this runs on an IO coroutine; observers receive
                    // the value later on the main thread.
                    _isValidLiveData.postValue(isValid)

                    // 사용자 번호가 유효하지 않으면 기기 정보 초기화
                    if (!isUserNumberReady) {
                        resetDeviceInfo()
                    }
                } else {
                    resetDeviceInfo()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                resetDeviceInfo()
            }
        }

        private fun resetDeviceInfo() {
            clientId = ""
            modelNm = ""
            expireDate = ""
            isValid = false
            _isValidLiveData.postValue(false)
        }

        private val handler = Handler(Looper.getMainLooper())
        private val checkRunnable = object : Runnable {
            override fun run() {
                Log.d("JCCTV", "1시간마다")
                // Reposting itself keeps the runnable repeating every 3,600,000 ms until
                // removeCallbacks is called.
                handler.postDelayed(this, 60 * 60 * 1000)
            }
        }

        // 서비스 시작 및 상태 체크
        suspend fun startDeviceCheck() : Boolean{
            // Suspends until the check finishes, so the returned flag reflects the reply just
            // read.
            checkDevice()
            if(isUserNumberReady) {
                handler.post(checkRunnable)
            }
            return isUserNumberReady
        }

        // 서비스 중지
        fun stopDeviceCheck() {
            handler.removeCallbacks(checkRunnable)
        }

        fun runDeviceCheck() {
            CoroutineScope(Dispatchers.IO).launch {
                checkDevice()
            }
        }

        // 기기 유효성 상태 변화 감지
        fun setOnDeviceCheckListener(callback: (Boolean) -> Unit) {
            // observeForever must be called on the main thread and has no lifecycle, so the
            // callback stays registered. Each call adds another observer, and a new observer first
            // receives the current value.
            isValidLiveData.observeForever { isValid ->
                Log.d("JCCTV", "Device validity changed: $isValid")
                callback(isValid)
            }
        }
    }
}
