/*
 * Token exception thrown by checkNetwork when the device has no network connection.
 */
package at.privatra.sdk.token

class BCTokenNoNetworkException : BCTokenException {
    
    constructor() : super("No network.")
    
    constructor(message: String?) : super(message)
}
