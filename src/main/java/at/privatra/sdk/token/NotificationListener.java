/*
 * Routes channel notifications to the owning WebSocketManager. onMessage logs the payload and
 * passes it to the manager's handler via handleNotification. The handler field is read at message
 * time, so it must be set before any notification arrives.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class NotificationListener implements IMessageCallback {
    final WebSocketManager manager;

    NotificationListener(WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }

    @Override // at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback
    public final void onMessage(Envelope envelope) {
        // The payload is stringified for logging before dispatch, so a null payload would fail
        // before it reaches handleNotification.
        BCLog.d("BCTokenWebSocketManager", "WebSocket - on notification: " + envelope.getPayload().toString());
        this.manager.handler.handleNotification(envelope.getPayload());
    }
}
