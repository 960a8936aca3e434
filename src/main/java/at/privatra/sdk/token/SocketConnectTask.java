/*
 * Builds the socket URL from the environment endpoint and the URL-encoded JWT, then creates one
 * Socket and its wallet channel. Every server event name is wired to a listener, all sharing one
 * WebSocketManager. Both objects are then stored on the connection and the socket connects.
 * Joining waits for the open callback, and socket errors go to ReconnectOnErrorCallback.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Channel;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Socket;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Opens the Phoenix socket of the environment (authenticated by the wallet JWT), registers the
 * listeners on the wallet's channel and joins it once the socket is open. A failure to open is
 * retried by ReconnectOnErrorCallback.
 */
final class SocketConnectTask extends BCBackgroundTask {
    final WebSocketConnection connection;

    SocketConnectTask(WebSocketConnection connection) {
        this.connection = connection;
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final Object handleBackground(Object[] params) throws Exception {
        BCSession session = this.connection.notificationStore;
        // Encoding keeps the token a single query value, whatever characters it holds.
        String url = this.connection.environment.getSocketEndpoint(this.connection.context)
                + "?token=" + URLEncoder.encode(session.getJwtToken(), StandardCharsets.UTF_8.name());
        WebSocketManager manager = new WebSocketManager(this.connection);

        final Socket socket = new Socket(url);
        // The topic carries the wallet's privatra id, so each wallet joins only its own channel;
        // for example, id abc gives wallet:abc.
        final Channel channel = socket.chan("wallet:" + session.getPrivatraId(), new JSONObject());
        // All handlers are attached before connecting and joining, so no channel event arrives
        // without a listener.
        channel.on("message", new MessageListener(manager))
                .on("notification", new NotificationListener(manager))
                .on("token_burned", new TokenBurnedListener(manager))
                .on("merchant_token_update", new MerchantTokenUpdateListener(manager))
                .on("merchant_token_confirmation_request", new MerchantConfirmationCallback(manager))
                .on("signature_request", new SignatureCallback(manager))
                .on("ping", new PingCallback(manager));
        socket.onOpen(new SocketOpenCallback(manager));
        // A channel can only be joined over an open socket, so the join is sent from the open
        // callback. A thrown exception is only logged, and the join is not retried here.
        socket.onOpen(() -> {
            try {
                channel.join()
                        .receive("ok", new JoinSucceededCallback())
                        .receive("error", new JoinFailedCallback());
            } catch (Exception e) {
                BCLog.e("BCTokenWebSocketManager", "WebSocket - join failed: " + e.getMessage());
            }
        });
        // Socket errors after connect go to this callback rather than to handleError.
        socket.onError(new ReconnectOnErrorCallback(manager));

        // Stored before connect, so callbacks fired during or after connecting find the current
        // socket and channel on the connection.
        this.connection.socket = socket;
        this.connection.channel = channel;
        socket.connect();
        return Boolean.TRUE;
    }

    /**
     * Nothing to report: success here means only that connect was started, not that the socket
     * opened.
     */
    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final void handleResult(Object result) {
    }

    @Override // at.privatra.sdk.core.BCBackgroundTask
    protected final void handleError(Exception e) {
        // Only failures before or during connect reach here, and they are only logged. A failure
        // before the assignments leaves the connection's earlier socket and channel in place.
        BCLog.e("BCTokenWebSocketManager", "WebSocket - failed to connect: " + e.getMessage());
    }
}
