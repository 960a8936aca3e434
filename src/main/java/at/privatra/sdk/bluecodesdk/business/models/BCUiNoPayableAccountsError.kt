/*
 * Singleton BCUiError case with no message, matched by identity.
 */
package at.privatra.sdk.bluecodesdk.business.models

object BCUiNoPayableAccountsError : BCUiError()
