package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One file or folder of an ACS folder list. size is absent for folders; isSelect has no serialized
 * name and holds the local multi-select state.
 */
data class ACSFileContent(
    @SerializedName("id")
    var id: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("mimeType")
    var mimeType: String,
    @SerializedName("isFolder")
    var isFolder: Boolean,
    @SerializedName("size")
    var size: Long?,
    @SerializedName("created_at")
    var created_at: String,
    @SerializedName("updated_at")
    var updated_at: String?,
    @SerializedName("thumbnailLink")
    var thumbnailLink: String?,
    @SerializedName("thumbnailRaw")
    var thumbnailRaw: String?,
    @SerializedName("webContentLink")
    var webContentLink: String?,
    @SerializedName("downloadLink")
    var downloadLink: String?,
    @SerializedName("fileShareStatus")
    var fileShareStatus: Int,
    @SerializedName("fileShareCode")
    var fileShareCode: String?,
    var isSelect: Boolean = false
) : Serializable
