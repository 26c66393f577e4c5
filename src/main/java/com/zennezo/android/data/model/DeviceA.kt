/*
 * Device variant with all fields except uniqueId nullable and defaulting to null.
 */
package com.zennezo.android.data.model

data class DeviceA(
    val deviceId: Int? = null,
    val uniqueId: String = "",
    val fcmToken: String? = null,
    val clientId: String? = null,
    val modelNm: String? = null
)
