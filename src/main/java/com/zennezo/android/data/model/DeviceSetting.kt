/*
 * Settings parsed by Gson, where each field also accepts the listed alternate-cased JSON key
 * names.
 */
package com.zennezo.android.data.model

import com.google.gson.annotations.SerializedName

data class DeviceSetting(
    @SerializedName(value = "cdnDomain", alternate = ["CdnDomain"])
    val cdnDomain: String = "",
    
    @SerializedName(value = "version", alternate = ["Version", "VERSION"])
    val version: Int = 1
)
