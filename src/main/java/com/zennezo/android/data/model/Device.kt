/*
 * Immutable device record with a default for every field, so any field may be omitted.
 */
package com.zennezo.android.data.model

data class Device(
    val deviceId: Int? = null,
    val uniqueId: String = "",
    val clientId: String = "",
    val fcmToken: String = "",
    val modelNm: String = "",
    val expireDate: String = "",
    val isValid: Boolean = false
)
