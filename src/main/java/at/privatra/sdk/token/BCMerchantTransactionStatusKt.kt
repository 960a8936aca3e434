/*
 * Maps the transactionState string to the enum with case-sensitive matching, so any other value,
 * including a different casing, becomes FAILED.
 */
@file:JvmName("BCMerchantTransactionStatusKt")

package at.privatra.sdk.token

fun BCTokenMerchantTransactionStatus.toBcMerchantTransactionStatus()
= when (this.transactionState) {
    "pending" -> BCMerchantTransactionStatus.PENDING
    "approved" -> BCMerchantTransactionStatus.APPROVED
    else -> BCMerchantTransactionStatus.FAILED
}
