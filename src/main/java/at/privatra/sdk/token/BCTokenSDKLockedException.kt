/*
 * Signals a locked token SDK, with a default or custom message.
 */
package at.privatra.sdk.token

class BCTokenSDKLockedException : BCTokenException {
    constructor() : super("Token SDK locked.")
    constructor(message: String?) : super(message)
}
