/*
 * Singleton BCUiError case for camera permission, carrying no message.
 */
package at.privatra.sdk.bluecodesdk.business.models

object BCUiCameraPermissionError : BCUiError()
