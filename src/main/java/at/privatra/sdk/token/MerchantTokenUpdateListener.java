/*
 * Routes a channel's merchant token update to the owning WebSocketManager. onMessage logs the
 * payload and passes it to the manager's handler via handleMerchantTokenUpdate. The handler field
 * is read only when a message arrives, so it must be set by then.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class MerchantTokenUpdateListener implements IMessageCallback {
    final WebSocketManager manager;

    MerchantTokenUpdateListener(WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }

    @Override // at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback
    public final void onMessage(Envelope envelope) {
        // The payload is stringified for the log before dispatch, so a null payload would fail
        // before it reaches the handler.
        BCLog.d("BCTokenWebSocketManager", "WebSocket - on merchant token update: " + envelope.getPayload().toString());
        this.manager.handler.handleMerchantTokenUpdate(envelope.getPayload());
    }
}
