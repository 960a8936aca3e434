/*
 * Confirms a card authorisation on a background task. handleBackground sends the card reference,
 * portal URL and confirm state through the manager's API client, together with the session's JWT,
 * and returns true. handleResult then passes that true to the callback. handleError logs the
 * exception message and hands the callback to TokenErrorNotifier.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.core.BCBackgroundTask;

final class ConfirmCardTask extends BCBackgroundTask {
    final BCTokenManagerImpl manager;
    final String cardReference;
    final String portalUrl;
    final BCTokenManagerImpl.BCConfirmState confirmState;
    final BCTokenManager.BCTokenResultCallback callback;

    ConfirmCardTask(BCTokenManagerImpl impl, String reference, String url, BCTokenManagerImpl.BCConfirmState state, BCTokenManager.BCTokenResultCallback resultCallback) {
        this.manager = impl;
        this.cardReference = reference;
        this.portalUrl = url;
        this.confirmState = state;
        this.callback = resultCallback;
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final Object handleBackground(Object[] params) throws Exception {
        // The JWT is read when the task runs, not when it is built, so the token current at
        // execution is sent.
        this.manager.apiClient.confirmAuthorisation(this.manager.session.getJwtToken(), this.cardReference, this.portalUrl, this.confirmState);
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
