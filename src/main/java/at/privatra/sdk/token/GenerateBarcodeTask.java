package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.network.BCRestHttpRequestException;

import java.util.LinkedList;
import java.util.Objects;

/**
 * Same flow as RefreshBarcodeTask, but it uses the generate-specific storage and API call and also
 * returns the extended barcode data from the response.
 */
final class GenerateBarcodeTask extends BCBackgroundTask {

	final BCTokenManagerImpl manager;
	final String cardId;
	final String usedTokenId;
	final BCTokenManager.BCTokenResultCallback callback;

	GenerateBarcodeTask(BCTokenManagerImpl manager, String cardId, String usedTokenId, BCTokenManager.BCTokenResultCallback callback) {
		this.manager = manager;
		this.cardId = cardId;
		this.usedTokenId = usedTokenId;
		this.callback = callback;
	}

	protected BCBarcode generateBarcode() throws Exception {
		// read network token
		String networkToken = manager.session.getCache().getOfflineApBarcodesCsv(cardId);

		// get used tokens and remove used token id
		LinkedList<BCTokenDtoUsedToken> usedTokens = manager.session.getCache().getUsedApTokens(cardId);
		// The current token goes as usedTokenId, so it is removed from the history to avoid
		// reporting it twice.
		usedTokens.removeIf(bcTokenDtoUsedToken -> Objects.equals(bcTokenDtoUsedToken.getId(), usedTokenId));

		// request barcode
		SessionResponse tokenResponse = manager.apiClient.createApSession(manager.session.getJwtToken(), manager.session.computeHash(), manager.session.getCache().getCardId(cardId), usedTokenId, networkToken, usedTokens);

		// clear used token history
		manager.session.getCache().clearUsedApTokens(cardId);

		// process token response
		String jwt = tokenResponse.getJwt();
		// Without a jwt, nothing is updated and the callback receives
		// null instead of an error.
		if (jwt != null) {
			manager.session.setJwtToken(jwt);

			// update network token refresh interval
			manager.session.getCache().storeApBarcodes(cardId, tokenResponse.getOfflineCodes());

			// update barcode refresh interval
			manager.session.getCache().storePortalUrl(cardId, tokenResponse.getWebviewUrl());

			// update transaction reference if available
			String transactionReference = null;
			if (tokenResponse.getShortcode() != null && tokenResponse.getShortcode().length() > 0) {
				transactionReference = tokenResponse.getShortcode();
			}

			// refresh WebSocket connection
			manager.reconnectWebSocket();

			// initial barcode creation
			if (usedTokenId == null) {
				// An initial creation (null usedTokenId) tags the new token. A refresh tags only a
				// barcode that differs from the used one, which was tagged when it was handed out.
				manager.session.addTag(tokenResponse.getBarcode());
				return new BCBarcode(tokenResponse.getBarcode(), transactionReference, tokenResponse.getWebviewUrl(), tokenResponse.getValidUntil(), null, tokenResponse.getCodeType());
			} else {
				// barcode refresh
				if (tokenResponse.getBarcode() != null && !usedTokenId.equals(tokenResponse.getBarcode())) {
					manager.session.addTag(tokenResponse.getBarcode());
				}
				return new BCBarcode(tokenResponse.getBarcode(), transactionReference, tokenResponse.getWebviewUrl(), tokenResponse.getValidUntil(), null, tokenResponse.getCodeType());
			}

		} else {
			return null;
		}
	}

	@Override
	protected Object handleBackground(Object[] objects) throws Exception {
		return generateBarcode();
	}

	@Override
	protected void handleResult(Object result) {
		BCBarcode barcode = (BCBarcode) result;
		callback.onResult(barcode);
	}

	@Override
	protected void handleError(Exception exception) {
		BCLog.e("BCTokenManager", exception.getMessage());

		// Guards the switch below, which would throw a NullPointerException on a null message.
		if (exception.getMessage() == null) {
			BCLog.wtf("BCTokenManager", "EMPTY ERROR");
			TokenErrorNotifier.notifyError(callback);
			return;
		}

		if (exception instanceof BCRestHttpRequestException) {
			switch (exception.getMessage()) {
				case "invalid_card_id":
				case "card_deleted":
					callback.onError(new BCTokenNoCardException());
					break;
				case "invalid_contract_state":
					callback.onError(new BCTokenCardInvalidStateException());
					break;
				default:
					TokenErrorNotifier.notifyError(callback);
			}
		} else {
			TokenErrorNotifier.notifyError(callback);
		}
	}
}
