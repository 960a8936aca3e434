/*
 * Sends a decision on a merchant token from a background task. The call goes through
 * confirmMerchantToken with the session JWT, the token taken from the TokenTypeSpec, and the
 * confirm state. On completion the callback receives true. handleError logs the exception message
 * and delegates to TokenErrorNotifier.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.core.BCBackgroundTask;

final class ConfirmTokenTask extends BCBackgroundTask {
    final BCTokenManagerImpl manager;
    final TokenTypeSpec request;
    final BCTokenManagerImpl.BCConfirmState confirmState;
    final BCTokenManager.BCTokenResultCallback callback;

    ConfirmTokenTask(BCTokenManagerImpl impl, TokenTypeSpec tokenType, BCTokenManagerImpl.BCConfirmState state, BCTokenManager.BCTokenResultCallback resultCallback) {
        this.manager = impl;
        this.request = tokenType;
        this.confirmState = state;
        this.callback = resultCallback;
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final Object handleBackground(Object[] params) throws Exception {
        // The state is sent as the string from name(), unlike ConfirmCardTask, which passes the
        // state object itself.
        this.manager.apiClient.confirmMerchantToken(this.manager.session.getJwtToken(), this.request.getToken(), this.confirmState.name());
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
