/*
 * Signals an invalid card state, with a default or caller-supplied message.
 */
package at.privatra.sdk.token

class BCTokenCardInvalidStateException : BCTokenException {
    constructor() : super("Invalid card state.")
    constructor(message: String) : super(message)
}
