/* Stand-in for the Phoenix channels client the engine repackages (not served by a registry): the Phoenix
 * v1 JSON protocol ({topic, event, payload, ref}) over OkHttp's WebSocket, with only the members the engine calls. */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Channel {
    private final Socket socket;
    private final String topic;
    private final JSONObject joinPayload;
    private final List<String> events = new ArrayList<>();
    private final List<IMessageCallback> callbacks = new ArrayList<>();

    Channel(Socket socket, String topic, JSONObject joinPayload) {
        this.socket = socket;
        this.topic = topic;
        this.joinPayload = joinPayload != null ? joinPayload : new JSONObject();
    }

    public String getTopic() { return topic; }

    /**
     * This can be called any number of times. Phoenix clients refuse a second join on the same
     * channel instance.
     */
    public Push join() throws IOException {
        return push("phx_join", joinPayload);
    }

    public Push leave() throws IOException {
        return push("phx_leave", new JSONObject());
    }

    /** Calls back for every inbound message of this event on this channel's topic. */
    public synchronized Channel on(String event, IMessageCallback callback) {
        events.add(event);
        callbacks.add(callback);
        return this;
    }

    public Push push(String event, JSONObject payload) throws IOException {
        return socket.send(topic, event, payload);
    }

    void dispatch(Envelope envelope) {
        List<IMessageCallback> matching = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).equals(envelope.getEvent())) {
                    matching.add(callbacks.get(i));
                }
            }
        }
        for (IMessageCallback callback : matching) {
            callback.onMessage(envelope);
        }
    }
}
