/*
 * Forwards the outcome of a follow-up step to the RefreshCardsTask's own callback. Both onResult
 * and onError report Boolean.TRUE, and the incoming value and exception are ignored, so through
 * this adapter the refresh's caller always sees success.
 */
package at.privatra.sdk.token;

final class ResultCallbackAdapter implements BCTokenManager.BCTokenResultCallback {
    final BCTokenManagerImpl.RefreshCardsTask task;

    ResultCallbackAdapter(BCTokenManagerImpl.RefreshCardsTask refreshCardsTask) {
        this.task = refreshCardsTask;
    }

    @Override // at.privatra.sdk.token.BCTokenManager.BCTokenResultCallback
    public final void onResult(Object result) {
        BCTokenManagerImpl.RefreshCardsTask refreshCardsTask = this.task;
        // The task's callback is read when the result arrives, and a null callback means the
        // outcome is simply dropped.
        BCTokenManager.BCTokenResultCallback resultCallback = refreshCardsTask.callback;
        if (resultCallback != null) {
            resultCallback.onResult(Boolean.TRUE);
        }
    }

    @Override // at.privatra.sdk.token.BCTokenManager.BCTokenResultCallback
    public final void onError(BCTokenException e) {
        BCTokenManagerImpl.RefreshCardsTask refreshCardsTask = this.task;
        BCTokenManager.BCTokenResultCallback resultCallback = refreshCardsTask.callback;
        if (resultCallback != null) {
            resultCallback.onResult(Boolean.TRUE);
        }
    }
}
