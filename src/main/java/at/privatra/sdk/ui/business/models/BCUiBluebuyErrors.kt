// BCUiError is sealed in the current SDK's package: the older UI's Bluetooth vending errors join it there.
package at.privatra.sdk.bluecodesdk.business.models

/**
 * The device has no Bluetooth LE.
 */
object BCUiBluetoothNotAvailableError : BCUiError()

/**
 * A Bluetooth permission is missing.
 */
object BCUiBluetoothPermissionError : BCUiError()

/**
 * The card can't pay at vending machines.
 */
object BCUiBluebuyNotSupportedError : BCUiError()

/**
 * A product or payment was chosen with no vending machine connected.
 */
object BCUiNoVendingMachineConnectedError : BCUiError()

/**
 * The vending machine to connect to was not found by the scan.
 */
object BCUiVendingMachineNotFoundError : BCUiError()
