/*
 * Three merchant transaction outcomes; the mapping extension sends unknown states to FAILED.
 */
package at.privatra.sdk.token

enum class BCMerchantTransactionStatus {
    PENDING, APPROVED, FAILED
}
