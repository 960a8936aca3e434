/*
 * Token error; the no-argument form supplies a fixed message.
 */
package at.privatra.sdk.token

class BCTokenHostNotVerifiedException : BCTokenException {
    constructor() : super("Host not verified.")
    constructor(message: String) : super(message)
}
