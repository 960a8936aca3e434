/*
 * Message-less singleton BCUiError case, matched by identity in a when.
 */
package at.privatra.sdk.bluecodesdk.business.models

object BCUiInvalidUrlError : BCUiError()
