/* Stand-in for the Phoenix channels client the engine repackages (not served by a registry): the Phoenix
 * v1 JSON protocol ({topic, event, payload, ref}) over OkHttp's WebSocket, with only the members the engine calls. */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

import java.util.ArrayList;
import java.util.List;

/** One message sent on a channel; receive(status, cb) is called back when the server replies with that status. */
public class Push {
    private final List<String> statuses = new ArrayList<>();
    private final List<IMessageCallback> callbacks = new ArrayList<>();

    public synchronized Push receive(String status, IMessageCallback callback) {
        statuses.add(status);
        callbacks.add(callback);
        return this;
    }

    /**
     * No push ever times out here, so a "timeout" callback never fires, unlike pushes in Phoenix
     * clients.
     */
    synchronized void reply(Envelope envelope) {
        String status = envelope.getReplyStatus();
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).equals(status)) {
                callbacks.get(i).onMessage(envelope);
            }
        }
    }
}
