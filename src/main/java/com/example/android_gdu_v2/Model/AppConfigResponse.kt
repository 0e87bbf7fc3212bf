/*
 * Wraps a result flag and the version block read from the key androidApp.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class AppConfigResponse(
    @SerializedName("result")
    val result: Boolean,
    @SerializedName("androidApp")
    val androidConfig: AndroidConfig
)
