/*
 * Holds Android app version data that Gson parses from JSON, with each field bound to the JSON key
 * of the same name.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class AndroidConfig(
    @SerializedName("verGen")
    val verGen: Int,
    @SerializedName("verString")
    val verString: String,
    @SerializedName("verNum")
    val verNum: Int,
    @SerializedName("verTime")
    val verTime: Long,
    @SerializedName("verUrl")
    val verUrl: String

)
