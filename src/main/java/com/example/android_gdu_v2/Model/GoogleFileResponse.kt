/*
 * Holds one page of a file listing. nextPageToken is nullable because the reply may omit it.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class GoogleFileResponse(
    @SerializedName("files")
    var files: ArrayList<FileResponse>,
    @SerializedName("incompleteSearch")
    var incompleteSearch: Boolean,
    @SerializedName("nextPageToken")
    var nextPageToken: String?
)
