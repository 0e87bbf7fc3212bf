/*
 * Gson fills id, kind, mimeType and name from the JSON keys of the same names in an upload reply.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class UploadResponse(
    @SerializedName("id")
    val id: String,
    @SerializedName("kind")
    val kind: String,
    @SerializedName("mimeType")
    val mimeType: String,
    @SerializedName("name")
    val name: String
)
