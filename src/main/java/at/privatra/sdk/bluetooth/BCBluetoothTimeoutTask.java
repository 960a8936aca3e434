/*
 * Runs when the manager's timeout expires and ends the connected machine's session unless vending
 * already finished. The state is captured before it is overwritten, so the report matches the
 * phase that stalled.
 */
package at.privatra.sdk.bluetooth;

/**
 * Ends a session whose vending machine did not answer in time: a connection attempt fails, a
 * purchase in progress reports a failed vending.
 */
class BCBluetoothTimeoutTask implements Runnable {

    private final BCBluetoothManagerImpl manager;

    BCBluetoothTimeoutTask(BCBluetoothManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BCVendingMachineImpl machine = manager.getConnectedVendingMachine();
        // No connected machine means there is no session to end.
        if (machine == null) {
            return;
        }
        BCVendingMachineState state = machine.getState();
        if (state == BCVendingMachineState.VENDING_COMPLETE) {
            return;
        }
        BCBluetoothLog.error("BCBluetoothTimeoutTask", "Vending machine timed out in state " + state); //$NON-NLS-1$
        machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
        manager.disconnect();
        if (manager.internalCallback == null) {
            return;
        }
        // Tests the captured state, not the error state just set: TRYING_TO_CONNECT or CONNECTED
        // report a failed connection, and any other state, e.g. SESSION_STARTED or PAYMENT_DONE,
        // reports a failed drop.
        if (state == BCVendingMachineState.TRYING_TO_CONNECT || state == BCVendingMachineState.CONNECTED) {
            manager.internalCallback.didConnectToVendingMachine(machine, new BCBluetoothError(
                    manager.context.getString(R.string.privatra_sdk_bluetooth_error_connection_failed)));
        } else {
            manager.internalCallback.didDropProduct(new BCBluetoothError(
                    manager.context.getString(R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
        }
    }
}
