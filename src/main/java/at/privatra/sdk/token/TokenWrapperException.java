/*
 * Checked exception that keeps a message together with the underlying exception as its cause.
 */
package at.privatra.sdk.token;

final class TokenWrapperException extends Exception {
	public TokenWrapperException(String message, Exception exception) {
		super(message, exception);
	}

}
