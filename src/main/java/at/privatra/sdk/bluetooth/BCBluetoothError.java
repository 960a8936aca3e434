/*
 * Checked exception carrying only a message; this constructor keeps no cause or code.
 */
package at.privatra.sdk.bluetooth;

/**
 * An error of a Bluetooth vending session; the message is shown to the user.
 */
public class BCBluetoothError extends Exception {

    public BCBluetoothError(String message) {
        super(message);
    }
}
