/*
 * Checked exception for storage crypto failures, carrying a message and optionally the underlying
 * cause.
 */
package at.privatra.sdk.token;

final class BCTokenCryptoException extends Exception
{
    public BCTokenCryptoException(String message)
    {
        super(message);
    }

    public BCTokenCryptoException(String message, Exception cause)
    {
        super(message, cause);
    }
}
