package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

/**
 * Reply to a blank file: its id and, for OneDrive, the upload session URL; errorCode on failure.
 */
data class AddFileResponse(
    @SerializedName("result")
    val result: Boolean,
    @SerializedName("errorCode")
    val errorCode: String?,
    @SerializedName("fileId")
    val fileId: String?,
    @SerializedName("uploadUrl")
    val uploadUrl: String?
)
