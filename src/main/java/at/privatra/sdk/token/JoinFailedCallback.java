/*
 * Message callback that ignores the envelope and only writes a debug log entry saying that joining
 * failed.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class JoinFailedCallback implements IMessageCallback {

	@Override
	public void onMessage(Envelope envelope) {
		BCLog.d("BCTokenWebSocketManager", "WebSocket - Unable to join.");
	}
}
