/*
 * Signals an uninitialized token SDK, with a default or custom message.
 */
package at.privatra.sdk.token

class BCTokenSDKNotInitializedException : BCTokenException {
    constructor() : super("Token SDK not initialized.")
    constructor(message: String?) : super(message)
}
