/*
 * Answers server pings: each incoming envelope's payload is logged and then pushed back unchanged
 * as a "pong" event on the manager's current channel.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Channel;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

import java.io.IOException;

final class PingCallback implements IMessageCallback {

	final WebSocketManager manager;
	PingCallback(WebSocketManager manager) {
		this.manager = manager;
	}

	@Override
	public void onMessage(Envelope envelope) {
		try {
			BCLog.d("BCTokenWebSocketManager", "WebSocket - on ping: " + envelope.getPayload().toString());

			// Respond to the server
			Channel channel = manager.connection.channel;
			// When the connection has no channel, the pong is skipped and not queued.
			if (channel != null) {
				channel.push("pong", envelope.getPayload());
			}
		} catch (IOException e) {
			BCLog.e("BCTokenWebSocketManager", e.getMessage());
		}
	}

}
