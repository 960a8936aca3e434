/*
 * Receives merchant token confirmation messages from a channel, logs the payload and forwards it
 * to the listener of the WebSocketManager it was built with.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class MerchantConfirmationCallback implements IMessageCallback {
    /**
     * The listener is looked up through this manager on each message, not cached at construction.
     */
    final WebSocketManager manager;

    @Override
    public final void onMessage(final Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager", "WebSocket - on merchant token confirmation request: " + envelope.getPayload().toString());
        this.manager.listener.handleMerchantTokenRequest(envelope.getPayload());
    }

    MerchantConfirmationCallback(final WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }
}
