/*
 * Finishes the unencrypted vend once BCMachineStatusTask has posted the machine's answer to the
 * backend. An error marks the machine as failed, disconnects and reports a failed drop. A success
 * cancels the timeout and reports a drop with a null error.
 */
package at.privatra.sdk.bluetooth;

/**
 * Hands an unencrypted vending machine's answer to a vend command to the purchase backend, which
 * tells whether the product was dropped.
 */
class BCBluetoothPaymentStatusTask extends BCMachineStatusTask {

    BCBluetoothPaymentStatusTask(BCBluetoothManagerImpl manager, BCVendingMachineImpl machine, byte[] payload) {
        super(manager, machine, payload);
    }

    @Override
    protected void handleError(Exception e) {
        BCBluetoothLog.error("BCBluetoothPaymentStatusTask", "Vending failed."); //$NON-NLS-1$ //$NON-NLS-2$
        machine.setState(BCVendingMachineState.NOT_CONNECTED_DUE_TO_ERROR);
        manager.disconnect();
        if (manager.internalCallback != null) {
            manager.internalCallback.didDropProduct(new BCBluetoothError(
                    manager.context.getString(R.string.privatra_sdk_bluetooth_error_payment_done_failure)));
        }
    }

    @Override
    protected void handleResult(Boolean result) {
        // The timeout is cancelled first; should BCBluetoothTimeoutTask still run, it returns on
        // VENDING_COMPLETE instead of reporting a failure.
        manager.cancelTimeout();
        machine.setState(BCVendingMachineState.VENDING_COMPLETE);
        if (manager.internalCallback != null) {
            manager.internalCallback.didDropProduct(null);
        }
    }
}
