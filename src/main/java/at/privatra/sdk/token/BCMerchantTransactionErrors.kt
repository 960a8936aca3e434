/*
 * Two failure kinds for a merchant transaction: SDK not registered, or request failed.
 */
package at.privatra.sdk.token

enum class BCMerchantTransactionErrors {
    BCMerchantTransactionErrorSdkNotRegistered,
    BCMerchantTransactionErrorTransactionRequestFailed
}
