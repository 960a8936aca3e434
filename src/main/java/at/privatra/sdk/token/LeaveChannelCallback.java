/*
 * Logs a debug line when the server answers a channel leave with "ok"; disconnect registers it
 * next to LeaveChannelListener, which handles the "error" reply.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class LeaveChannelCallback implements IMessageCallback {

    @Override
    public void onMessage(Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager", "WebSocket - Left channel successfully.");
    }
}
