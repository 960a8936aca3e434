/*
 * Runs the PIN check in the background and returns true or false, which handleResult passes to the
 * callback. A thrown exception instead ends as BCTokenInternalException through
 * TokenErrorNotifier.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.core.BCBackgroundTask;

/**
 * Opens the wallet with a PIN (or the PIN blob a biometric prompt released). A wrong PIN counts as
 * a failed unlock; when the count reaches the maximum the wallet is reset for security. A right
 * PIN clears the count, records how the user unlocked and reconnects the web socket.
 */
final class UnlockWalletTask extends BCBackgroundTask {
    final BCTokenManagerImpl manager;
    final byte[] pin;
    final boolean setCardCache;
    final boolean biometric;
    final BCTokenManager.BCTokenResultCallback<Boolean> callback;

    UnlockWalletTask(BCTokenManagerImpl impl, byte[] pin, boolean setCardCache, boolean biometric, BCTokenManager.BCTokenResultCallback<Boolean> resultCallback) {
        this.manager = impl;
        this.pin = pin;
        this.setCardCache = setCardCache;
        this.biometric = biometric;
        this.callback = resultCallback;
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final Object handleBackground(Object[] params) throws Exception {
        BCSession session = this.manager.session;
        if (!session.verifyAndStoreToken(this.pin, this.setCardCache)) {
            // the store stays locked, dropping the key derived from the wrong PIN
            session.reset(false);
            // The count persists in the session across tasks. With a maximum of 3 and two earlier
            // failures, this attempt stores 3 and triggers the reset.
            int failed = session.getAttemptCount() + 1;
            session.setAttemptCount(failed);
            if (failed >= this.manager.getNumOfMaxUnlockAttempts()) {
                // The reset also notifies and resets an invalid certificate. The task still
                // returns false, so the callback cannot tell a reset from a plain wrong PIN.
                this.manager.resetInternal(true, true);
            }
            return Boolean.FALSE;
        }

        // Cleared on success, so a later failure starts counting from one.
        session.setAttemptCount(0);
        // Biometric wins over length. Otherwise 6 bytes give Pin6 and 8 give Pin8, and any other
        // length, say 5, is recorded as Pin4.
        session.setUnlockType(this.biometric ? BCUnlockType.BCUnlockTypeTouchId
                : this.pin.length == 6 ? BCUnlockType.BCUnlockTypePin6
                : this.pin.length == 8 ? BCUnlockType.BCUnlockTypePin8
                : BCUnlockType.BCUnlockTypePin4);
        // Reached only after a successful verify, so it always gets the PIN that opened the store.
        this.manager.cardStore.migrateSecurityMode(this.pin);
        // The socket URL carries the session JWT, which a locked session lacks, so reconnecting
        // comes after the verify.
        this.manager.reconnectWebSocket();
        return Boolean.TRUE;
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final void handleResult(Object result) {
        this.callback.onResult((Boolean) result);
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final void handleError(Exception e) {
        BCLog.e("BCTokenManager", e.getMessage());
        TokenErrorNotifier.notifyError(this.callback);
    }
}
