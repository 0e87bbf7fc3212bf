/*
 * Wraps one PaymentInfoContent under a boolean result flag, mirroring a reply's "result" and
 * "content" keys.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PaymentInfoResponse(

    @SerializedName("result")
    val result: Boolean,

    @SerializedName("content")
    val content: PaymentInfoContent
) : Serializable {
}
