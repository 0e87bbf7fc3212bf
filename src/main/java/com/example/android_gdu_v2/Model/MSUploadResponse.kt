package com.example.android_gdu_v2.Model

/**
 * Reply of one PUT to a OneDrive upload session: the ranges still expected, or the item's id once
 * the file is whole.
 */
data class MSUploadResponse(
    val expirationDateTime: String?,
    val nextExpectedRanges: ArrayList<String>?,
    val id: String?
)
