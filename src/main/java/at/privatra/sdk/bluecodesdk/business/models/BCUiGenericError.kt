/*
 * BCUiError case that carries a non-null message, unlike the singleton cases.
 */
package at.privatra.sdk.bluecodesdk.business.models

class BCUiGenericError(override val message: String) : BCUiError()
