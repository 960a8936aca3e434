/*
 * Holds the details of a payment awaiting confirmation, read from or written to JSON by Gson, with
 * each property mapped to the key named in its annotation.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Amount appears both as a display string and as a raw string alongside the currency code and
 * symbol. Only the currency exchange details may be null.
 */
internal data class PaymentConfirmationDto (

    @SerializedName("cardId")
    val cardId: String,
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
    val transactionType: String,
    @SerializedName("currencyExchangeDetails")
    val currencyExchangeDetails: CurrencyExchangeDto?
)
