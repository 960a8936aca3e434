/*
 * Base for tasks that forward raw bytes from an unencrypted machine to the status endpoint.
 * Subclasses such as BCBluetoothPaymentStatusTask supply the result and error handling, using the
 * shared manager and machine fields.
 */
package at.privatra.sdk.bluetooth;

import android.util.Base64;

import at.privatra.sdk.core.BCBackgroundTask;

/**
 * Sends what an unencrypted vending machine wrote to the purchase backend; an answer other than
 * "ok" is an error.
 */
abstract class BCMachineStatusTask extends BCBackgroundTask<Void, Void, Boolean> {

    final BCBluetoothManagerImpl manager;
    final BCVendingMachineImpl machine;
    private final byte[] payload;

    BCMachineStatusTask(BCBluetoothManagerImpl manager, BCVendingMachineImpl machine, byte[] payload) {
        this.manager = manager;
        this.machine = machine;
        this.payload = payload;
    }

    @Override
    protected Boolean handleBackground(Void... params) throws Exception {
        BCRestResponse response = manager.restClient.sendMachineStatus(machine.getMachineId(),
                Base64.encodeToString(payload, Base64.NO_WRAP));
        // A missing status parses as "error", so it fails too; the exception keeps the backend's
        // code and message.
        if (!"ok".equals(response.getStatus())) { //$NON-NLS-1$
            throw new BCRestBlueBuyStatusRestException(response.getCode(), response.getMessage());
        }
        return Boolean.TRUE;
    }
}
