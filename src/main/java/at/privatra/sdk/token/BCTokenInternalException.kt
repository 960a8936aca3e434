package at.privatra.sdk.token

/**
 * Thrown to indicate that an internal exception happened in the sdk.
 */
class BCTokenInternalException : BCTokenException {

    /**
     * This message is used when no detail is given.
     */
    constructor() : super("Internal Exception.")

    constructor(message: String) : super(message)
}
