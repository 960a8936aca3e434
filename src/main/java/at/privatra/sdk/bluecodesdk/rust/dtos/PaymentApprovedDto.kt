/*
 * Holds the details of an approved payment as an immutable value that Gson maps to and from JSON.
 * Amount and tips are kept as text rather than numbers, so no parsing or rounding happens here.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Each annotation pins its JSON key, so renaming a Kotlin property leaves the key it reads and
 * writes unchanged.
 */
data class PaymentApprovedDto(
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
