/*
 * Singleton BCUiError with no message; callers match it with is or ==.
 */
package at.privatra.sdk.bluecodesdk.business.models

object BCUiHttpError : BCUiError()
