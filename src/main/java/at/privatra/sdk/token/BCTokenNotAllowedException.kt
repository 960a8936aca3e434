/*
 * Token exception thrown by verifyState when the session's SDK state is not among the allowed
 * ones.
 */
package at.privatra.sdk.token

class BCTokenNotAllowedException : BCTokenException {
    
    constructor() : super("Call not allowed in current SDK state.")
    
    constructor(message: String?) : super(message)
}
