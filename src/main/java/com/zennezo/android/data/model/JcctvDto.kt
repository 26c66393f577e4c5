/*
 * Carries road and cctv fields together as one immutable value, with data-class equality, copy and
 * toString.
 */
package com.zennezo.android.data.model

/**
 * Every property is nullable and defaults to null, so JcctvDto() with no arguments is valid.
 */
data class JcctvDto(
    val clientCode: Int? = null,
    val roadID: Int? = null,
    val roadType: Int? = null,
    val roadName: String? = null,
    val roadSort: Int? = null,
    val cctvID: String? = null,
    val cctvName: String? = null,
    val cctvHLS: String? = null,
    val cctvX: Double? = null,
    val cctvY: Double? = null,
    val cctvSort: Int? = null,
    val km: Int? = null,
)
