/* Stand-in for the Phoenix channels client the engine repackages (not served by a registry): the Phoenix
 * v1 JSON protocol ({topic, event, payload, ref}) over OkHttp's WebSocket, with only the members the engine calls. */
package at.privatra.sdk.token.libraries.org.phoenixframework.channels;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/** A Phoenix socket: one WebSocket, channels by topic, heartbeats every 30 s on topic "phoenix". */
public class Socket {
    private final String endpointUri;
    private final OkHttpClient client;
    private final List<Channel> channels = new CopyOnWriteArrayList<>();
    private final List<ISocketOpenCallback> openCallbacks = new CopyOnWriteArrayList<>();
    private final List<IErrorCallback> errorCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Push> pending = new ConcurrentHashMap<>();
    private final AtomicLong ref = new AtomicLong();
    private volatile WebSocket webSocket;
    private volatile boolean connected;
    private Timer heartbeat;

    public Socket(String endpointUri) {
        this(endpointUri, null, null);
    }

    /** sslSocketFactory/trustManager may be null for the platform defaults. */
    public Socket(String endpointUri, SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
        this.endpointUri = endpointUri;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (sslSocketFactory != null && trustManager != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }
        this.client = builder.build();
    }

    public void connect() throws IOException {
        disconnect();
        webSocket = client.newWebSocket(new Request.Builder().url(endpointUri).build(), new Listener());
    }

    public void disconnect() throws IOException {
        WebSocket socket = webSocket;
        webSocket = null; // a close the client asks for is not reported to the error callbacks
        if (socket != null) {
            socket.close(1000, "Disconnected by client");
        }
        stopHeartbeat();
        connected = false;
    }

    public boolean isConnected() { return connected; }

    public Socket onOpen(ISocketOpenCallback callback) {
        openCallbacks.add(callback);
        return this;
    }

    public Socket onError(IErrorCallback callback) {
        errorCallbacks.add(callback);
        return this;
    }

    public Channel chan(String topic, JSONObject payload) {
        Channel channel = new Channel(this, topic, payload);
        channels.add(channel);
        return channel;
    }

    public void removeAllChannels() {
        channels.clear();
    }

    /**
     * Throws when no WebSocket is open or the send is refused. Phoenix clients instead hold
     * outgoing messages in a send buffer until the socket opens.
     */
    Push send(String topic, String event, JSONObject payload) throws IOException {
        String messageRef = String.valueOf(ref.incrementAndGet());
        Push push = new Push();
        pending.put(messageRef, push);
        try {
            WebSocket socket = webSocket;
            if (socket == null || !socket.send(new Envelope(topic, event, payload, messageRef).toJson())) {
                pending.remove(messageRef);
                throw new IOException("Socket not connected");
            }
        } catch (JSONException e) {
            pending.remove(messageRef);
            throw new IOException(e);
        }
        return push;
    }

    private synchronized void startHeartbeat() {
        stopHeartbeat();
        heartbeat = new Timer("phoenix-heartbeat", true);
        heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    send("phoenix", "heartbeat", new JSONObject());
                } catch (IOException ignored) {
                    // the socket's onFailure reports a broken connection
                }
            }
        }, 30000L, 30000L);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
    }

    private final class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            connected = true;
            startHeartbeat();
            for (ISocketOpenCallback callback : openCallbacks) {
                callback.onOpen();
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            Envelope envelope;
            try {
                envelope = Envelope.fromJson(text);
            } catch (JSONException e) {
                return;
            }
            if ("phx_reply".equals(envelope.getEvent()) && envelope.getRef() != null) {
                Push push = pending.remove(envelope.getRef());
                if (push != null) {
                    push.reply(envelope);
                }
                return;
            }
            for (Channel channel : new ArrayList<>(channels)) {
                if (channel.getTopic().equals(envelope.getTopic())) {
                    channel.dispatch(envelope);
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            lost(socket, "closed by server: " + code + " " + reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            lost(socket, t.getMessage());
        }

        /** The server closed the current socket or it failed: no longer connected, and the error callbacks hear of it. */
        private void lost(WebSocket socket, String reason) {
            if (socket != webSocket) {
                return;
            }
            webSocket = null;
            connected = false;
            stopHeartbeat();
            for (IErrorCallback callback : errorCallbacks) {
                callback.onError(reason);
            }
        }
    }
}
