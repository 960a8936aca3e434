/*
 * Routes a channel's token burned event to the owning WebSocketManager. onMessage logs the payload
 * and passes it to the manager's handler via handleTokenBurned. The handler field is read at
 * message time, so it must be set before events arrive.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class TokenBurnedListener implements IMessageCallback {
    final WebSocketManager manager;

    TokenBurnedListener(WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }

    @Override // at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback
    public final void onMessage(Envelope envelope) {
        // The log stringifies the payload first, so a null payload would fail before it reaches
        // handleTokenBurned.
        BCLog.d("BCTokenWebSocketManager", "WebSocket - on token burned: " + envelope.getPayload().toString());
        this.manager.handler.handleTokenBurned(envelope.getPayload());
    }
}
