/*
 * Schedules reconnect attempts after socket errors, counting them in a static counter shared by
 * every connection, which a successful open resets.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IErrorCallback;

import java.util.Timer;

final class ReconnectOnErrorCallback implements IErrorCallback {

	final WebSocketManager manager;
	ReconnectOnErrorCallback(WebSocketManager manager) {
		this.manager = manager;
	}

	@Override
	public void onError(String errorMessage) {
		WebSocketConnection connection = manager.connection;
		// retry at most 48 times, every 5 seconds
		if (WebSocketConnection.reconnectAttempts < 48) {
			WebSocketConnection.reconnectAttempts++;
			BCLog.d("BCTokenWebSocketManager",
					"WebSocket - connection failed, connection attempts: " + WebSocketConnection.reconnectAttempts);
			new Timer().schedule(connection.new ReconnectTask(), 5000L);
		}
	}
}
