/*
 * Singleton BCUiError that map() returns for BCTokenNoNetworkException.
 */
package at.privatra.sdk.bluecodesdk.business.models

object BCUiNetworkError : BCUiError()
