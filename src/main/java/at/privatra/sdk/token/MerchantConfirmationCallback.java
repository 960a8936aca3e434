package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Lib__IMessageCallback;

final class MerchantConfirmationCallback implements Lib__IMessageCallback {
    final WebSocketManager manager;

    @Override
    public final void onMessage(final Lib__Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager", "WebSocket - on merchant token confirmation request: " + envelope.getPayload().toString());
        this.manager.listener.handleMerchantTokenRequest(envelope.getPayload());
    }

    MerchantConfirmationCallback(final WebSocketManager webSocketManager) {
        this.manager = webSocketManager;
    }
}
