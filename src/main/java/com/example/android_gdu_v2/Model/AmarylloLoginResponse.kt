package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

/**
 * Token reply of ACS sign-in and of Google's token endpoint (which may leave refresh_token out).
 */
data class AmarylloLoginResponse(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String
)
