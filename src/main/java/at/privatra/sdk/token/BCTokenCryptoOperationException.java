/*
 * Checked exception for key store and certificate failures, carrying a message and optionally the
 * underlying exception.
 */
package at.privatra.sdk.token;

final class BCTokenCryptoOperationException extends Exception {
    public BCTokenCryptoOperationException(String message) {
        super(message);
    }

    public BCTokenCryptoOperationException(String message, Exception innerException) {
        super(message, innerException);
    }
}
