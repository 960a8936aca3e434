package at.privatra.sdk.token

/**
 * Thrown to indicate that the provided pin was of an invalid length.
 */
class BCTokenInvalidPinLengthException : BCTokenException {

    /**
     * This message is used when no detail is given.
     */
    constructor() : super("Invalid pin length.")

    constructor(message: String) : super(message)
}
