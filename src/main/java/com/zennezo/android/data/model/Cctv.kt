package com.zennezo.android.data.model

import com.google.gson.annotations.SerializedName

// API 응답 모델
data class Cctv(
    @SerializedName(value = "roadID", alternate = ["roadId"]) val roadID: Int = 0,
    @SerializedName(value = "roadType", alternate = ["roadTy"]) val roadType: Int = 1,
    @SerializedName(value = "typeName", alternate = ["sourceCD"]) val typeName: String = "",
    @SerializedName(value = "roadName", alternate = ["sourceNM"]) val roadName: String = "",
    @SerializedName("roadSort") val roadSort: Int = 0,
    @SerializedName(value = "cctvID", alternate = ["cctvId"]) val cctvID: String = "",
    @SerializedName(value = "cctvName", alternate = ["cctvArea"]) val cctvName: String = "",
    @SerializedName(value = "cctvHLS", alternate = ["appUrl"]) val cctvHLS: String = "",
    @SerializedName(value = "cctvX", alternate = ["x"]) val cctvX: Double = 128.0,
    @SerializedName(value = "cctvY", alternate = ["y"]) val cctvY: Double = 37.0,
    @SerializedName("cctvSort") val cctvSort: Int = 0,
    val km: Int = 5
)
