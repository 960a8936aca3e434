/*
 * Message callback that ignores the envelope and only writes a debug log entry reporting a
 * successful join; nothing else changes.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class JoinSucceededCallback implements IMessageCallback {

	@Override
	public void onMessage(Envelope envelope) {
		BCLog.d("BCTokenWebSocketManager", "WebSocket - Joined successfully.");
	}
}
