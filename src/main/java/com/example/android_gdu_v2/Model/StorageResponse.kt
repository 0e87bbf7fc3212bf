/*
 * Gson-mapped storage figures: a result flag, then total and used sizes, each as a raw Long and as
 * a Double with a unit string.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Property names differ from keys here: useSize and useUnit fill useSizeFormat and useUnitFormat.
 */
data class StorageResponse(
    @SerializedName("result")
    var result : Boolean,

    @SerializedName("totalSize")
    var totalSize : Double,

    @SerializedName("totalUnit")
    var totalUnit : String,

    @SerializedName("totalSizeOriginal")
    var totalSizeOriginal : Long,

    @SerializedName("useSizeOriginal")
    var useSizeOriginal : Long,

    @SerializedName("useSize")
    var useSizeFormat : Double,

    @SerializedName("useUnit")
    var useUnitFormat : String
    ) : Serializable
