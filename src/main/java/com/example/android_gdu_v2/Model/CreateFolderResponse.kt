/*
 * Parses a folder-creation reply holding a result flag and the returned folderId string.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class CreateFolderResponse(
    @SerializedName("result")
    val result: Boolean,
    @SerializedName("folderId")
    val folderId: String
)
