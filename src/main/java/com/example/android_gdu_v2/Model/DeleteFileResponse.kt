/*
 * Gson target for a delete reply that holds only a boolean result.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class DeleteFileResponse(
    @SerializedName("result")
    val result: Boolean
)
