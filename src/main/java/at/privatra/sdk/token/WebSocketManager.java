/*
 * A fresh one is created per connect and shared by every listener of that socket.
 */
package at.privatra.sdk.token;

/**
 * What the socket and channel callbacks reach: the connection (socket and channel), the handler
 * of inbound messages and the listener for signature and merchant-token requests. All three roles
 * are held by the one WebSocketConnection.
 */
final class WebSocketManager {
    final WebSocketConnection connection;
    /**
     * Same object as connection; the separate fields only name the role each callback uses.
     */
    final WebSocketConnection handler;
    final WebSocketConnection listener;

    WebSocketManager(WebSocketConnection connection) {
        this.connection = connection;
        this.handler = connection;
        this.listener = connection;
    }
}
