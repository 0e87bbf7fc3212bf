/*
 * Gson target for a reply carrying a result flag and a transferToken string.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

data class SubscriptionTokenResponse(
    @SerializedName("result")
    val result: Boolean,

    @SerializedName("transferToken")
    val transferToken: String
)
