package com.zennezo.android.data.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 백엔드 서버에 접속하는 Retrofit 클라이언트입니다.
 */
object RetrofitClient {
    // 백엔드 주소 설정: 이 기기에서 도는 백엔드(README 의 백엔드 대체 서버)를 가리킵니다.
    const val BASE_URL = "http://localhost:18080/"

    /**
     * Built on first use and then shared, so the converter and the service proxy are created only
     * once.
     */
    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
