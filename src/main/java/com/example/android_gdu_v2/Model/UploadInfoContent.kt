/*
 * Gson-mapped tokens, ids and an Int serviceDrive, read as the content object of
 * UploadInfoResponse.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

/**
 * The JSON key folderId fills rootFolderId.
 */
data class UploadInfoContent(
    @SerializedName("amid")
    val amid: String,

    @SerializedName("folderId")
    val rootFolderId: String,

    @SerializedName("refreshToken")
    val refreshToken: String,

    @SerializedName("serviceDrive")
    val serviceDrive: Int,

    @SerializedName("accessToken")
    val accessToken: String
)
