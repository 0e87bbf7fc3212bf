/*
 * Holds the single string that Gson reads from the JSON key Location.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class ResumableResponse(
    @SerializedName("Location")
    val location: String
)
