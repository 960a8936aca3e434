/*
 * Runs deleteWallet with the session JWT on the background thread. Then, from either the result
 * path or the error path, it calls resetInternal with the two flags fixed at construction.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.core.BCBackgroundTask;

/**
 * Deletes the wallet on the server, then wipes it locally. The local reset runs whether or not
 * the server call succeeded (a locked SDK has no JWT to send, so the server call fails then).
 */
final class ResetWalletTask extends BCBackgroundTask {
    final BCTokenManagerImpl manager;
    /**
     * Passed straight to resetInternal; this task neither notifies nor inspects certificates
     * itself.
     */
    final boolean notify;
    final boolean resetInvalidCertificate;

    ResetWalletTask(BCTokenManagerImpl impl, boolean notify, boolean resetInvalidCertificate) {
        this.manager = impl;
        this.notify = notify;
        this.resetInvalidCertificate = resetInvalidCertificate;
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final Object handleBackground(Object[] params) throws Exception {
        this.manager.apiClient.deleteWallet(this.manager.session.getJwtToken());
        // handleResult ignores this value; only reaching this point matters.
        return Boolean.TRUE;
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final void handleResult(Object result) {
        this.manager.resetInternal(this.notify, this.resetInvalidCertificate);
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final void handleError(Exception e) {
        BCLog.e("BCTokenManager", e.getMessage());
        this.manager.resetInternal(this.notify, this.resetInvalidCertificate);
    }
}
