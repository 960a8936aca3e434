/*
 * Channel message callback that only logs a failure to leave a channel, ignoring the envelope and
 * changing no state.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Envelope;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback;

final class LeaveChannelListener implements IMessageCallback {
    @Override // at.privatra.sdk.token.libraries.org.phoenixframework.channels.IMessageCallback
    public final void onMessage(Envelope envelope) {
        BCLog.d("BCTokenWebSocketManager", "WebSocket - Unable to leave channel.");
    }
}
