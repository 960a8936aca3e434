/*
 * The answer comes back through the callbacks, not a return value: success with no data, error
 * with a BCUiError.
 */
package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.bluecodesdk.business.models.BCUiError

/**
 * Asks for the camera permission before a scan.
 */
interface BCUiCameraProvider {
    fun requestCameraPermission(success: () -> Unit, error: (BCUiError) -> Unit)
}
