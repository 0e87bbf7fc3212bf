package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

/**
 * One page of a folder list; a null nextPageToken marks the last page.
 */
data class ACSFileListResponse(
    @SerializedName("content")
    val content: ArrayList<ACSFileContent>,
    @SerializedName("nextPageToken")
    val nextPageToken: String?
)
