/* Stand-in for the Phoenix channels client the engine repackages (not served by a registry): the Phoenix
 * v1 JSON protocol ({topic, event, payload, ref}) over OkHttp's WebSocket, with only the members the engine calls. */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

import org.json.JSONException;
import org.json.JSONObject;

public class Envelope {
    private final String topic;
    private final String event;
    private final JSONObject payload;
    private final String ref;

    public Envelope(String topic, String event, JSONObject payload, String ref) {
        this.topic = topic;
        this.event = event;
        this.payload = payload != null ? payload : new JSONObject();
        this.ref = ref;
    }

    static Envelope fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new Envelope(json.optString("topic"), json.optString("event"),
                json.optJSONObject("payload"), json.isNull("ref") ? null : json.optString("ref"));
    }

    String toJson() throws JSONException {
        return new JSONObject().put("topic", topic).put("event", event).put("payload", payload)
                .put("ref", ref == null ? JSONObject.NULL : ref).toString();
    }

    public String getTopic() { return topic; }

    public String getEvent() { return event; }

    public JSONObject getPayload() { return payload; }

    public String getRef() { return ref; }

    /** For a "phx_reply": the reply status ("ok", "error"). */
    String getReplyStatus() { return payload.optString("status", null); }
}
