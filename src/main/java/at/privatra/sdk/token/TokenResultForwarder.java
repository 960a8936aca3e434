package at.privatra.sdk.token;

import java.util.List;

/**
 * Ignores the card list it receives and reports the bottom-sheet web view URL, which the card
 * refresh has just stored in the session, to the wrapped callback instead.
 */
final class TokenResultForwarder implements BCTokenManager.BCTokenResultCallback<List<BCCard>> {

	final BCTokenManagerImpl manager;
	final BCTokenManager.BCTokenResultCallback callback;

	TokenResultForwarder(BCTokenManagerImpl manager, BCTokenManager.BCTokenResultCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onResult(List<BCCard> tokens) {
		callback.onResult(manager.session.getBottomSheetWebViewUrl());
	}

	@Override
	public void onError(BCTokenException exception) {
		callback.onError(exception);
	}

}
