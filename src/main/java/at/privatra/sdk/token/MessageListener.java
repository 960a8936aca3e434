/*
 * Routes general channel messages to the owning WebSocketManager. onMessage logs the payload and
 * passes it to the manager's handler via handleMessage. The handler field is read at message time,
 * so it must be set before messages arrive.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class MessageListener implements IMessageCallback {
    final WebSocketManager manager;

    MessageListener(WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }

    @Override // at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback
    public final void onMessage(Envelope envelope) {
        // The log stringifies the payload first, so a null payload would fail here before it
        // reaches handleMessage.
        BCLog.d("BCTokenWebSocketManager", "WebSocket - on message: " + envelope.getPayload().toString());
        this.manager.handler.handleMessage(envelope.getPayload());
    }
}
