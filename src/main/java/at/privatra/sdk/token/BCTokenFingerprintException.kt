/*
 * Token error carrying a numeric code; the message-only constructor sets errorCode to -1
 * (NO_ERROR_CODE).
 */
package at.privatra.sdk.token

class BCTokenFingerprintException : BCTokenException {

    companion object {
        private const val NO_ERROR_CODE = -1
    }

    val errorCode: Int

    constructor(errorMessage: String) : this(NO_ERROR_CODE, errorMessage)
    constructor(errorCode: Int, errorMessage: String) : super(errorMessage) {
        this.errorCode = errorCode
    }
}
