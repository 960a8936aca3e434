/*
 * On socket open, resets the shared reconnect counter so that later errors again get the full 48
 * retries, but only if the manager's socket exists and reports connected.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.ISocketOpenCallback;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Socket;

final class SocketOpenCallback implements ISocketOpenCallback {

	final WebSocketManager manager;
	SocketOpenCallback(WebSocketManager manager) {
		this.manager = manager;
	}

	@Override
	public void onOpen() {
		Socket socket = manager.connection.socket;
		if (socket != null && socket.isConnected()) {
			BCLog.d("BCTokenWebSocketManager", "WebSocket - connected, reset retry counter");
			WebSocketConnection.reconnectAttempts = 0;
		}
	}
}
