/*
 * Gson maps each property to the same-named JSON key through @SerializedName, so a Kotlin property
 * can be renamed without changing the key it reads.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * The amount is held both raw and formatted as strings. Gson does not check Kotlin nullability, so
 * a missing non-null key can still arrive as null.
 */
data class AuthorisationApprovedDto(
    @SerializedName("cardId") val cardId: String,
    @SerializedName("barcode") val barcode: String?,
    @SerializedName("authorisationId") val authorisationId: String,
    @SerializedName("formattedAmount") val formattedAmount: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("currencySymbol") val currencySymbol: String,
    @SerializedName("merchant") val merchant: String,
    @SerializedName("uniqueRequestId") val uniqueRequestId: String,
    @SerializedName("transactionId") val transactionId: String?
)
