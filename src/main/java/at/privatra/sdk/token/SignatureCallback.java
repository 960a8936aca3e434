/*
 * Receives signature messages from a channel, logs the payload and passes it to the listener of
 * the owning WebSocketManager.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class SignatureCallback implements IMessageCallback {
    /**
     * The listener is looked up through this manager on each message, not cached.
     */
    final WebSocketManager manager;

    SignatureCallback(final WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }

    @Override
    public final void onMessage(final Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager", "WebSocket - on signature: " + envelope.getPayload().toString());
        this.manager.listener.handleSignatureRequest(envelope.getPayload());
    }
}
