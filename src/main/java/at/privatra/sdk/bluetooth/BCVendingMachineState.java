/*
 * BCBluetoothTimeoutTask treats TRYING_TO_CONNECT and CONNECTED as connecting and other states as
 * a failed drop.
 */
package at.privatra.sdk.bluetooth;

/**
 * The steps of a purchase session with one vending machine.
 */
enum BCVendingMachineState {
    NOT_CONNECTED,
    NOT_CONNECTED_DUE_TO_ERROR,
    TRYING_TO_CONNECT,
    CONNECTED,
    SESSION_STARTED,
    APP_PRODUCT_SELECTION,
    APP_PRODUCT_SELECTED,
    PRODUCT_SELECTED,
    PAYMENT_DONE,
    VENDING_COMPLETE
}
