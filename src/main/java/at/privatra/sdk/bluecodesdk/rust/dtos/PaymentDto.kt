/*
 * Describes a payment as a Gson-mapped JSON record linking the card, merchant and transaction.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Only currencyExchangeDetails is nullable. Every other property is declared non-null.
 */
internal data class PaymentDto (

    @SerializedName("uniqueCardId")
    val uniqueCardId: String,
    @SerializedName("formattedAmount")
    val formattedAmount: String,
    @SerializedName("merchant")
    val merchant: String,
    @SerializedName("cardId")
    val cardId: String,
    @SerializedName("transactionId")
    val transactionId: String,
    @SerializedName("currencyExchangeDetails")
    val currencyExchangeDetails: CurrencyExchangeDto?
)
