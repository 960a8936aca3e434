package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * This object holds the [request ID][uniqueRequestId],
 * the [authorisation ID][authorisationId] and some UI transaction details.
 * The [cardId] of the impacted card is also included.
 *
 * This data is used to build the confirmation view.
 *
 * @param cardId Mandatory
 * @param authorisationId The unique identifier of the transaction that the confirmation
 * is related to. Mandatory
 * @param formattedAmount Already formatted amount of the transaction (with currency symbol). Mandatory
 * @param amount Amount of the transaction (in minor units). Mandatory
 * @param currency Currency of the transaction (ISO 4217). Mandatory
 * @param currencySymbol Representation of the iso4217 currency of the transaction (e.g. $ for USD). Mandatory
 * @param merchant Merchant name. Mandatory
 * @param headerMessage Optional message displayed on the header (above the transaction details)
 * @param swipeMessage Optional message displayed inside the "swipe to confirm" button
 * @param uniqueRequestId Id already provided in the authorise call, as given by the client app.
 * In order to re-associate it with the authorise call this confirmation is related to,
 * instead of having the user to trigger yet another authorise call
 * @param transactionId Global id for this transaction. Use this to identify transactions in a trusted manner.
 */
data class AuthorisationConfirmationRequestDto(
    /* Mandatory */
    @SerializedName("cardId")
    val cardId: String,
    /**
     * The unique identifier of the transaction that the confirmation
     * is related to. Mandatory
     */
    @SerializedName("authorisationId")
    val authorisationId: String,
    /**
     * Already formatted amount of the transaction (with currency symbol). Mandatory
     */
    @SerializedName("formattedAmount")
    val formattedAmount: String,
    /**
     * Amount of the transaction (in minor units). Mandatory
     */
    @SerializedName("amount")
    val amount: String,
    /**
     * Currency of the transaction (ISO 4217). Mandatory
     */
    @SerializedName("currency")
    val currency: String,
    /**
     * Representation of the iso4217 currency of the transaction (e.g. $ for USD). Mandatory
     */
    @SerializedName("currencySymbol")
    val currencySymbol: String,
    /* Mandatory */
    @SerializedName("merchant")
    val merchant: String,
    /**
     * Optional message displayed on the header (above the transaction details)
     */
    @SerializedName("headerMessage")
    val headerMessage: String?,
    /**
     * Optional message displayed inside the "swipe to confirm" button
     */
    @SerializedName("swipeMessage")
    val swipeMessage: String?,
    /**
     * Id already provided in the authorise call, as given by the client app.
     * In order to re-associate it with the authorise call this confirmation is related to,
     * instead of having the user to trigger yet another authorise call
     */
    @SerializedName("uniqueRequestId")
    val uniqueRequestId: String,
    /**
     * Global id for this transaction. Use this to identify transactions in a trusted manner.
     */
    @SerializedName("transactionId")
    val transactionId: String?
)
