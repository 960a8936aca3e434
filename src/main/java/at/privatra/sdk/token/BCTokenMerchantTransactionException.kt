/*
 * Merchant transaction failure that carries a BCMerchantTransactionErrors code alongside its
 * message.
 */
package at.privatra.sdk.token

class BCTokenMerchantTransactionException(
    val errorCode: BCMerchantTransactionErrors,
    errorMessage: String?
) : BCTokenException(errorMessage)
