/*
 * Sealed Exception root for the UI error cases, so a when over them can be exhaustive.
 */
package at.privatra.sdk.bluecodesdk.business.models

sealed class BCUiError : Exception()
