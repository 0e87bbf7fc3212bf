/*
 * Gson target for a reply that carries only a boolean result flag.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class ConfirmFileResponse(
    @SerializedName("result")
    val result: Boolean
)
