/*
 * Failure and success are both reported to internalCallback. On failure the machine is marked
 * NOT_CONNECTED_DUE_TO_ERROR, the connection is dropped and a localized connection-failed error is
 * passed. On success the state becomes SESSION_STARTED and a null error is reported.
 */
package at.privatra.sdk.bluetooth;

/**
 * Opens the session with an unencrypted vending machine: its greeting goes to the purchase
 * backend, whose approval starts the session.
 */
class BCBluetoothHandshakeTask extends BCMachineStatusTask {

    BCBluetoothHandshakeTask(BCBluetoothManagerImpl manager, byte[] payload, BCVendingMachineImpl machine) {
        super(manager, machine, payload);
    }

    @Override
    protected void handleError(Exception e) {
        BCBluetoothLog.error("BCBluetoothHandshakeTask", "Handshake with vending machine failed."); //$NON-NLS-1$ //$NON-NLS-2$
        machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
        manager.disconnect();
        if (manager.internalCallback != null) {
            manager.internalCallback.didConnectToVendingMachine(machine, new BCBluetoothError(
                    manager.context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
        }
    }

    @Override
    protected void handleResult(Boolean result) {
        // The manager's timeout is cancelled before the state changes, so it cannot fire on a
        // session that has already started.
        manager.cancelTimeout();
        machine.setState(BCVendingMachineState.SESSION_STARTED);
        if (manager.internalCallback != null) {
            manager.internalCallback.didConnectToVendingMachine(machine, null);
        }
    }
}
