/*
 * Describes one file entry from a JSON listing and maps keys such as webContentLink and size onto
 * local property names. Serializable allows whole instances to be serialized.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isSelect has no JSON key, so it is local state only and starts false.
 */
data class FileResponse(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("mimeType")
    var mimeType: String,
    @SerializedName("webContentLink")
    var downloadLink: String,
    @SerializedName("webViewLink")
    var webViewLink: String,
    @SerializedName("thumbnailLink")
    var thumbnailLink: String,
    @SerializedName("size")
    var sizeInBytes: Long,
    @SerializedName("modifiedTime")
    var modifiedTime: String,
    var isSelect: Boolean = false
):Serializable
