/*
 * Sends a card state decision from a background task. It calls confirmMerchantToken with the
 * session JWT, the card reference and the confirm state's name(). On completion the callback
 * receives true. handleError logs the exception message and delegates to TokenErrorNotifier.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.core.BCBackgroundTask;

final class UpdateCardStateTask extends BCBackgroundTask {
    final BCTokenManagerImpl manager;
    final String cardReference;
    final BCTokenManagerImpl.BCConfirmState confirmState;
    final BCTokenManager.BCTokenResultCallback callback;

    UpdateCardStateTask(BCTokenManagerImpl impl, String reference, BCTokenManagerImpl.BCConfirmState state, BCTokenManager.BCTokenResultCallback resultCallback) {
        this.manager = impl;
        this.cardReference = reference;
        this.confirmState = state;
        this.callback = resultCallback;
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final Object handleBackground(Object[] params) throws Exception {
        // Same endpoint as ConfirmTokenTask, except that the card reference is passed where that
        // task passes the merchant token.
        this.manager.apiClient.confirmMerchantToken(this.manager.session.getJwtToken(), this.cardReference, this.confirmState.name());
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
