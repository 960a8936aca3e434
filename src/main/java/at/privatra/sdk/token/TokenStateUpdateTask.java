/*
 * Background task that asks the backend to approve an order with a token type, a limit and a
 * converted duration, then reports true to the callback. The card id picks the card-bound call or
 * the tip variant, and any exception is logged and turned into a generic error notification.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import android.text.TextUtils;

import at.privatra.sdk.core.BCBackgroundTask;

final class TokenStateUpdateTask extends BCBackgroundTask {

	final BCTokenManagerImpl manager;
	final String cardId;
	final TokenTypeSpec tokenType;
	final int limit;
	final int duration;
	final BCTokenManager.BCTokenResultCallback callback;

	TokenStateUpdateTask(BCTokenManagerImpl manager, String cardId, TokenTypeSpec tokenType, int limit, int duration, BCTokenManager.BCTokenResultCallback callback) {
		this.manager = manager;
		this.cardId = cardId;
		this.tokenType = tokenType;
		this.limit = limit;
		this.duration = duration;
		this.callback = callback;
	}

	@Override
	protected Object handleBackground(Object[] objects) throws Exception {
		// Instruct the backend to update the token limits.
		if (!TextUtils.isEmpty(cardId)) {
			manager.apiClient.approveOrder(manager.session.getJwtToken(), tokenType.getToken(), cardId, limit, DurationConverter.convert(duration));
		} else {
			// Reached when cardId is null or empty, so no card is sent.
			manager.apiClient.approveOrderWithTip(manager.session.getJwtToken(), tokenType.getToken(), limit, DurationConverter.convert(duration));
		}
		// True is returned only when the call finishes without throwing; failures go to
		// handleError instead.
		return true;
	}

	@Override
	protected void handleResult(Object result) {
		Boolean isSuccess = (Boolean) result;
		callback.onResult(isSuccess);
	}

	@Override
	protected void handleError(Exception exception) {
		BCLog.e("BCTokenManager", exception.getMessage());
		TokenErrorNotifier.notifyError(callback);
	}

}
