/* Stand-in for the Phoenix channels client the engine repackages (not served by a registry): the Phoenix
 * v1 JSON protocol ({topic, event, payload, ref}) over OkHttp's WebSocket, with only the members the engine calls. */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

public interface IMessageCallback {
    void onMessage(Envelope envelope);
}
