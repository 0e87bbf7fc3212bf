/*
 * Gson target for a reply carrying only a boolean "result" key.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class RenameFileResponse(
    @SerializedName("result")
    val result: Boolean
)
