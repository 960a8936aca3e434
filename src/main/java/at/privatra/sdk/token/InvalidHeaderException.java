/*
 * Checked exception that carries only a message describing rejected header input.
 */
package at.privatra.sdk.token;

final class InvalidHeaderException extends Exception {
	public InvalidHeaderException(String message) {
		super(message);
	}

}
