/*
 * Each method gets the gatt the event belongs to. onGattDisconnected means an orderly close;
 * onConnectionLost covers any other disconnect status.
 */
package at.privatra.sdk.bluetooth;

import android.bluetooth.BluetoothGatt;

/**
 * What {@link BCBluetoothGattClient} reports about the GATT connection to a vending machine.
 */
interface BCBluetoothGattListener {

    void onGattConnected(BluetoothGatt gatt);

    void onGattDisconnected(BluetoothGatt gatt);

    void onConnectionLost(BluetoothGatt gatt);

    /**
     * The machine's services are discovered and its notifications enabled: the session can start.
     */
    void startKeyExchange(BluetoothGatt gatt);

    void onPayloadReceived(BluetoothGatt gatt, byte[] payload);
}
