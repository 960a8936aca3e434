/*
 * Open base for token errors, optionally carrying an underlying cause.
 */
package at.privatra.sdk.token

open class BCTokenException : Exception {
    constructor(message: String?) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)

}
