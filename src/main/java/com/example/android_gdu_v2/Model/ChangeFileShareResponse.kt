/*
 * Parses a share-change reply whose fileToken may be absent or null.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class ChangeFileShareResponse(
    @SerializedName("result")
    val result: Boolean,
    @SerializedName("fileToken")
    val token: String?
)
