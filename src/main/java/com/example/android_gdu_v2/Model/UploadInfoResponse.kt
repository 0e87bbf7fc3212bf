/*
 * Gson wrapper pairing a result flag with a nested UploadInfoContent object.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class UploadInfoResponse(
    @SerializedName("result")
    val result: Boolean,
    @SerializedName("content")
    val content: UploadInfoContent
)
