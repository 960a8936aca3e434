/*
 * Singleton BCUiError for location permission, with no message or fields.
 */
package at.privatra.sdk.bluecodesdk.business.models

object BCUiLocationPermissionError : BCUiError()
