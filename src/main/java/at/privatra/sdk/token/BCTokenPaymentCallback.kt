package at.privatra.sdk.token

/**
 * Receives payment and token events; amounts are integers in the currency's smallest unit, so 1250
 * in EUR means 12.50.
 */
interface BCTokenPaymentCallback {

    /**
     * @param payload Recurring token modification request
     */
    fun onRecurringTokenConfirmationRequest(payload: String)

    /**
     * @param payload Recurring token confirmation timeout
     */
    fun onRecurringTokenConfirmationTimeout(payload: String)

    /**
     * @param card_id the token Id
     * @param identifier the identifier of the confirmation request
     * @param amount the amount of the payment in the smallest unit of the currency of the payment, e.g. in Euro Cent
     * @param currencyCode the ISO 4217 currency code of the payment
     * @param merchant the merchant name
     * @param acceptTips whether the user is able to provide a tip amount
     * @param tips tip amounts to choose by the user
     * @param currencyExchangeJson JSON-formatted currency exchange information
     */
    fun onRequestPaymentConfirmation(card_id: String, identifier: Long, tokenRequired: Boolean, amount: Int, currencyCode: String, currencySymbol: String, merchant: String, acceptTips: Boolean, tips: IntArray?, transactionType: BCTransactionType, currencyExchangeJson: String?)

    /**
     * Asks the user to confirm a merchant token; identifier ties the answer to this request, and
     * amount uses the smallest currency unit like the other callbacks.
     */
    fun onRequestMerchantTokenConfirmation(cardId: String, identifier: Long, message: String, amount: Int, currencyCode: String, currencySymbol: String, merchant: String, merchantToken: String)

    /**
     * @param merchantTokenMessage new merchant-specific token
     */
    fun onMerchantTokenUpdate(merchantTokenMessage: BCMerchantTokenMessage)

    /**
     * @param card_id the token Id used for the payment
     * @param amount the amount of the payment in the smallest unit of the currency used for the payment, e.g. in Euro Cent
     * @param currencyCode the ISO 4217 currency code of the payment
     * @param merchant the merchant name
     * @param transactionId the transaction Id of the payment
     * @param currencyExchangeJson JSON-formatted currency exchange information
     */
    fun onPaymentDidSucceed(card_id: String, amount: Int, currencyCode: String, currencySymbol: String, merchant: String, transactionId: String, currencyExchangeJson: String?)

    /**
     * @param card_id the token ID used for the payment
     * @param amount the amount of the failed payment in the smallest unit of the selected currency, e.g. in Euro Cent
     * @param currencyCode the ISO 4217 currency code
     * @param merchant the merchant name
     * @param transactionId the transaction Id of the failed payment
     * @param currencyExchangeJson JSON-formatted currency exchange information
     */
    fun onPaymentDidFail(card_id: String, amount: Int, currencyCode: String, currencySymbol: String, merchant: String, transactionId: String, currencyExchangeJson: String?)

    /**
     * @param token the token ID that was deleted.
     */
    fun onTokenBurned(token: String, isFinal: Boolean)

    /**
     * @param card_id the token ID the notification is related to
     * @param identifier the unique identifier for the notification message
     * @param title a heading indicating the purpose or nature of the notification
     * @param message content describing the main details or information contained in the notification
     * @param notificationType indicates the category of the notification to be displayed on the UI
     */
    fun onReceiveNotification(card_id: String, identifier: Long, title: String, message: String, notificationType: BCNotificationType)

    /**
     * Delivers a DMS authorization event as a single object rather than separate fields.
     */
    fun onDMSAuthorization(dmsEvent: BCTokenDMSEvent)
}
