/*
 * Declares the server endpoints the app calls through Retrofit, each one a suspending POST whose
 * relative path is resolved against the base URL of whichever Retrofit instance builds this
 * interface. Every method returns a Response wrapper, so a non-2xx status reaches the caller as an
 * unsuccessful response rather than an exception, while network failures still throw.
 */
package com.zennezo.android.data.api

import com.zennezo.android.data.model.Cctv
import com.zennezo.android.data.model.Device
import com.zennezo.android.data.model.DeviceA
import com.zennezo.android.data.model.DeviceSetting
import com.zennezo.android.data.model.JcctvDto
import com.zennezo.android.data.model.SubscribeARegisterDto
import com.zennezo.android.data.model.SubscribeARegisterResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {

    /**
     * Device registration and FCM token upload both send the same DeviceA payload and expect a
     * Device back.
     */
    @POST("api/android/check-device")
    suspend fun checkDevice(@Body request: DeviceA): Response<Device>

    @POST("api/android/fcmTokenSendToServer")
    suspend fun fcmTokenSendToServer(@Body request: DeviceA): Response<Device>

    @POST("api/android/registerUser")
    suspend fun registerUser(@Body request: SubscribeARegisterDto): Response<SubscribeARegisterResponse>

    /**
     * Takes no body, so the request carries nothing from the caller beyond what the HTTP client
     * adds.
     */
    @POST("api/android/getDeviceSetting")
    suspend fun getDeviceSetting(): Response<DeviceSetting>

    @POST("api/android/getRoadList")
    suspend fun getRoadList(): Response<List<Cctv>>

    /**
     * The camera, HLS and GPS calls share JcctvDto as input; only getHlsAddr returns a single Cctv
     * rather than a list.
     */
    @POST("api/android/getCameraList")
    suspend fun getCameraList(@Body request: JcctvDto): Response<List<Cctv>>

    @POST("api/android/getHlsAddr")
    suspend fun getHlsAddr(@Body request: JcctvDto): Response<Cctv>

    @POST("api/android/getGpsList")
    suspend fun getGpsList(@Body request: JcctvDto): Response<List<Cctv>>
}
