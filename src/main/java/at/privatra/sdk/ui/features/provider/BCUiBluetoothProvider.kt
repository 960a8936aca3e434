package at.privatra.sdk.ui.features.provider

import at.privatra.sdk.bluecodesdk.business.models.BCUiError

import java.io.Serializable

/**
 * Extends Serializable, so every implementation must be serializable together with everything it
 * holds.
 */
interface BCUiBluetoothProvider : Serializable {
    /**
     * Checks whether Bluetooth is enabled.
     * If it's not enabled, the user is prompted to enable it.
     */
    fun requestBluetooth(
        success: () -> Unit,
        error: (BCUiError) -> Unit,
    )

    /**
     * Checks if Bluetooth is authorized in the app.
     */
    fun requestBluetoothPermission(
        success: () -> Unit,
        error: (BCUiError) -> Unit,
    )
}
