package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

final class SignatureCallback implements Lib__IMessageCallback {
    final WebSocketManager manager;

    SignatureCallback(final WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }

    @Override
    public final void onMessage(final Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager", "WebSocket - on signature: " + envelope.getPayload().toString());
        this.manager.listener.handleSignatureRequest(envelope.getPayload());
    }
}
