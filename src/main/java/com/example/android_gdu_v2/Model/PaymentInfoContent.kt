/*
 * Gson fills these classes from a payment-info JSON reply, matching each field to the key named in
 * its @SerializedName annotation. Implementing java.io.Serializable lets a whole record be written
 * out with Java object serialization. The type only holds data: it has no behaviour and no state
 * beyond its constructor values.
 */
package com.example.android_gdu_v2.Model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson sets fields by reflection rather than through the Kotlin constructor, so a key missing from
 * the JSON can still leave a non-null field null or zero. Only the class fields, billing date,
 * currency, interval, card digits and title are declared nullable. Sizes come as triples: a raw
 * Long, a scaled number, and a unit string.
 */
data class PaymentInfoContent(

    @SerializedName("amid")
    val amid: String,

    @SerializedName("majorPaymentType")
    val majorPaymentType: Int,

    @SerializedName("majorPaymentClass")
    val majorPaymentClass: Int?,

    @SerializedName("paymentType")
    val paymentType: Int,

    @SerializedName("paymentClass")
    val paymentClass: Int?,

    @SerializedName("expireDate")
    val expireDate: String,

    @SerializedName("expireTimestamp")
    val expireTimestamp: Long,

    @SerializedName("storageExpireDate")
    val storageExpireDate: String,

    @SerializedName("storageExpireTimestamp")
    val storageExpireTimestamp: Long,

    @SerializedName("totalSizeOriginal")
    val totalSizeOriginal: Long,

    @SerializedName("totalSize")
    val totalSize: Int,

    @SerializedName("totalUnit")
    val totalUnit: String,

    @SerializedName("billDate")
    val billDate: String?,       // 결제일 없을 수 있음

    @SerializedName("billMoney")
    val billMoney: Double,

    @SerializedName("billCurrency")
    val billCurrency: String?,

    @SerializedName("billEvery")
    val billEvery: Int?,

    @SerializedName("billCardLast4Number")
    val billCardLast4Number: String?,

    @SerializedName("billTitle")
    val billTitle: String?,

    @SerializedName("billContent")
    val billContent: String,

    @SerializedName("extraDay")
    val extraDay: Int,

    @SerializedName("extraSizeOriginal")
    val extraSizeOriginal: Long,

    @SerializedName("extraSize")
    val extraSize: Long,

    @SerializedName("extraUnit")
    val extraUnit: String,

    @SerializedName("useSizeOriginal")
    val useSizeOriginal: Long,

    @SerializedName("useSize")
    val useSize: Double,

    @SerializedName("useUnit")
    val useUnit: String,

    @SerializedName("useSizeOriginalBySelf")
    val useSizeOriginalBySelf: Long,

    @SerializedName("useSizeBySelf")
    val useSizeBySelf: Double,

    @SerializedName("useUnitBySelf")
    val useUnitBySelf: String,

    @SerializedName("useSizeOriginalByOther")
    val useSizeOriginalByOther: Long,

    @SerializedName("useSizeByOther")
    val useSizeByOther: Double,

    @SerializedName("useUnitByOther")
    val useUnitByOther: String
) : Serializable {
}
