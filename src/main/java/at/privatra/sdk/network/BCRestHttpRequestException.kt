/*
 * Exception carrying a message and a numeric errorCode, which stays 0 when only a message is
 * given.
 */
package at.privatra.sdk.network

class BCRestHttpRequestException : Exception {
    var errorCode = 0

    constructor(errorMessage: String?) : super(errorMessage)
    constructor(errorCode: Int, errorMessage: String?) : super(errorMessage) {
        this.errorCode = errorCode
    }
}
