/*
 * Holds the details of a canceled payment, with the same eleven fields and JSON keys as
 * PaymentApprovedDto, so one JSON payload fits either class.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equality and hashing compare all eleven fields, so two instances with the
 * same values are equal.
 */
data class PaymentCanceledDto(
    @SerializedName("barcode")
    val barcode: String,
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("tokenRequired")
    val tokenRequired: Boolean,
    @SerializedName("formattedAmount")
    val formattedAmount: String,
    @SerializedName("amount")
    val amount: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("currencySymbol")
    val currencySymbol: String,
    @SerializedName("merchant")
    val merchant: String,
    @SerializedName("acceptsTips")
    val acceptsTips: Boolean,
    @SerializedName("tips")
    val tips: String,
    @SerializedName("transactionType")
    val transactionType: String
)
