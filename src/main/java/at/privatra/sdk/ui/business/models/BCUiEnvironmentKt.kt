/*
 * Maps each public UI environment to the Bluetooth environment of the same name; with no else
 * branch, a new BCUiEnvironment value fails compilation here until it is mapped.
 */
package at.privatra.sdk.ui.business.models

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.bluetooth.BCBluetoothManager

internal fun BCUiEnvironment.toBluetoothEnvironment(): BCBluetoothManager.Environment = when (this) {
    BCUiEnvironment.PRODUCTION -> BCBluetoothManager.Environment.PRODUCTION
    BCUiEnvironment.SANDBOX -> BCBluetoothManager.Environment.SANDBOX
    BCUiEnvironment.STAGING -> BCBluetoothManager.Environment.STAGING
}
