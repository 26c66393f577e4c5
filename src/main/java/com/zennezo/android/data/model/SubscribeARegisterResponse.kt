/*
 * Repeats the registration fields and adds a message and a success flag.
 */
package com.zennezo.android.data.model

/**
 * uniqueId may be null here, and a null success is neither true nor false.
 */
data class SubscribeARegisterResponse(
    val subscribeARegisterID: Int? = null,
    val uniqueId: String? = null,
    val clientId: String? = null,
    val userName: String? = null,
    val userPhone: String? = null,
    val depositorName: String? = null,
    val message: String? = null,
    val success: Boolean? = null,
)
