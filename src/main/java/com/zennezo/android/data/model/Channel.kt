/*
 * Holds one channel slot: an id, a position and a client code, plus road and CCTV fields shaped
 * like Cctv but without typeName and with zero coordinate defaults.
 */
package com.zennezo.android.data.model

data class Channel(
    val id: Int = 0,
	// 채널 위치 (기본값 없음)
    val position: Int,
    // 클라이언트 고유번호
    val clientCode: Int = 0,

    // roadData
    val roadID: Int = 0,
    val roadType: Int = 1,
    val roadName: String = "",
    val roadSort: Int = 0,

    // cctvData
    val cctvID: String = "",
    val cctvName: String = "",
    val cctvHLS: String = "",
    val cctvX: Double = 0.0,
    val cctvY: Double = 0.0,
    val cctvSort: Int = 0,

    val km: Int = 0
)
