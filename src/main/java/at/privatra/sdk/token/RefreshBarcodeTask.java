package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.network.BCRestHttpRequestException;

import java.util.LinkedList;
import java.util.Objects;

/**
 * Background task that asks the API for a refreshed barcode for one card and delivers the barcode,
 * or null, to the callback.
 */
final class RefreshBarcodeTask extends BCBackgroundTask {

	final BCTokenManagerImpl manager;
	final String cardId;
	final String usedTokenId;
	final BCTokenManager.BCTokenResultCallback callback;

	RefreshBarcodeTask(BCTokenManagerImpl manager, String cardId, String usedTokenId, BCTokenManager.BCTokenResultCallback callback) {
		this.manager = manager;
		this.cardId = cardId;
		this.usedTokenId = usedTokenId;
		this.callback = callback;
	}

	protected BCBarcode refreshBarcode() throws Exception {
		// read network token
		String networkToken = manager.session.getCache().getOfflineBarcodesCsv(cardId);

		// get used tokens and remove used token id
		LinkedList<BCTokenDtoUsedToken> usedTokens = manager.session.getCache().getUsedTokens(cardId);
		// The token being refreshed is sent separately as usedTokenId, so it is removed from the
		// history list to avoid sending it twice; a null id removes entries whose id is null.
		usedTokens.removeIf(bcTokenDtoUsedToken -> Objects.equals(bcTokenDtoUsedToken.getId(), usedTokenId));

		// request barcode
		SessionResponse tokenResponse = manager.apiClient.createSession(manager.session.getJwtToken(), manager.session.computeHash(), manager.session.getCache().getCardId(cardId), usedTokenId, networkToken, usedTokens);

		// clear used token history
		manager.session.getCache().clearUsedTokens(cardId);

		// process token response
		String jwt = tokenResponse.getJwt();
		// A response without a jwt is treated as no barcode: nothing is
		// stored, the socket is not reconnected and the callback gets null.
		if (jwt != null) {
			manager.session.setJwtToken(jwt);

			// update network token refresh interval
			manager.session.getCache().storeBarcodes(cardId, tokenResponse.getOfflineCodes());

			// update barcode refresh interval
			manager.session.getCache().storePortalUrl(cardId, tokenResponse.getWebviewUrl());

			// update transaction reference if available
			String transactionReference = null;
			// An empty transaction reference is handled the same as a missing one, so the barcode
			// holds null rather than "".
			if (tokenResponse.getShortcode() != null && tokenResponse.getShortcode().length() > 0) {
				transactionReference = tokenResponse.getShortcode();
			}

			// refresh WebSocket connection
			manager.reconnectWebSocket();

			// initial barcode creation
			if (usedTokenId == null) {
				// The first creation tags the new token. A refresh tags only a barcode that differs
				// from the used one, which was tagged when it was handed out.
				manager.session.addTag(tokenResponse.getBarcode());
				return new BCBarcode(tokenResponse.getBarcode(), transactionReference, tokenResponse.getWebviewUrl(), tokenResponse.getValidUntil(), null, null);
			} else {
				// barcode refresh
				if (tokenResponse.getBarcode() != null && !usedTokenId.equals(tokenResponse.getBarcode())) {
					manager.session.addTag(tokenResponse.getBarcode());
				}
				return new BCBarcode(tokenResponse.getBarcode(), transactionReference, tokenResponse.getWebviewUrl(), tokenResponse.getValidUntil(), null, null);
			}

		} else {
			return null;
		}
	}

	@Override
	protected Object handleBackground(Object[] objects) throws Exception {
		return refreshBarcode();
	}

	@Override
	protected void handleResult(Object result) {
		BCBarcode barcode = (BCBarcode) result;
		callback.onResult(barcode);
	}

	@Override
	protected void handleError(Exception exception) {
		BCLog.e("BCTokenManager", exception.getMessage());

		// A null message cannot be matched to a server error code, so only the generic error is
		// reported.
		if (exception.getMessage() == null) {
			BCLog.wtf("BCTokenManager", "EMPTY ERROR");
			TokenErrorNotifier.notifyError(callback);
			return;
		}

		if (exception instanceof BCRestHttpRequestException) {
			// Server error codes arrive as the exception message; any code not listed here becomes
			// the generic error.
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
