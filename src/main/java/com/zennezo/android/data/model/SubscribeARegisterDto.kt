/*
 * Holds one subscription registration record as an immutable value.
 */
package com.zennezo.android.data.model

/**
 * Only uniqueId is required and non-null; each other property defaults to null.
 */
data class SubscribeARegisterDto(
    val subscribeARegisterID: Int? = null,
    val uniqueId: String,
    val clientId: String? = null,
    val userName: String? = null,
    val userPhone: String? = null,
    val depositorName: String? = null,
)
