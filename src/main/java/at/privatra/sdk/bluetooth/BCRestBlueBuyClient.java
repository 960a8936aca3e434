/*
 * Joins each call's path to the root URL, posts an optional JSON body and returns the parsed
 * answer through request(). The typed methods wrap that answer in BCRestProductResponse or
 * BCRestPaymentResponse. Whether status is "ok" is left to callers such as BCMachineStatusTask.
 * Every call opens and closes its own connection, so rootUrl, which configure may replace, is the
 * only state.
 */
package at.privatra.sdk.bluetooth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The purchase backend's REST calls (JSON over HTTP, blocking: run them on a background thread).
 */
class BCRestBlueBuyClient {

    private String rootUrl;

    BCRestBlueBuyClient(Context context, BCBluetoothManager.Environment environment, String urlOverride) {
        configure(context, environment, urlOverride);
    }

    void configure(Context context, BCBluetoothManager.Environment environment, String urlOverride) {
        String url = urlOverride != null ? urlOverride : environment.getRestRootUrl(context);
        // Ensures one trailing slash so relative paths join cleanly: a root ending in "api"
        // becomes "api/", and getMachine("X") then asks for "api/machines/X". An override takes
        // priority over the environment's root.
        rootUrl = url.endsWith("/") ? url : url + "/"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * The machine advertised under <code>ssid</code>: <code>machine_id</code>, <code>name</code>,
     * <code>merchant</code>, <code>currency</code>, <code>encrypted</code> and <code>products</code>.
     */
    JSONObject getMachine(String ssid) throws IOException, JSONException {
        return request("GET", "machines/" + ssid, null); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Posts the product picked in the app; sendProductPayload instead posts a machine payload to
     * machine_selection, and both answers parse into BCRestProductResponse.
     */
    BCRestProductResponse selectProduct(String machineId, String productId) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("product_id", productId); //$NON-NLS-1$
        return new BCRestProductResponse(request("POST", "machines/" + machineId + "/selection", body)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    BCRestProductResponse sendProductPayload(String machineId, String payload) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("payload", payload); //$NON-NLS-1$
        return new BCRestProductResponse(request("POST", "machines/" + machineId + "/machine_selection", body)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Both confirm methods call the same payment endpoint and differ only in the selection field,
     * "app" or "machine".
     */
    BCRestPaymentResponse confirmAppPayment(String machineId, String transactionId, String checkout)
            throws IOException, JSONException {
        return confirmPayment(machineId, transactionId, checkout, "app"); //$NON-NLS-1$
    }

    BCRestPaymentResponse confirmMachinePayment(String machineId, String transactionId, String checkout)
            throws IOException, JSONException {
        return confirmPayment(machineId, transactionId, checkout, "machine"); //$NON-NLS-1$
    }

    /**
     * The machine's answer to a handshake or a vend, handed on as it came (Base64).
     */
    BCRestProductResponse sendMachineStatus(String machineId, String payload) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("payload", payload); //$NON-NLS-1$
        return new BCRestProductResponse(request("POST", "machines/" + machineId + "/status", body)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private BCRestPaymentResponse confirmPayment(String machineId, String transactionId, String checkout,
                                                 String selection) throws IOException, JSONException {
        JSONObject body = new JSONObject()
                .put("transaction_id", transactionId) //$NON-NLS-1$
                .put("checkout", checkout) //$NON-NLS-1$
                .put("selection", selection); //$NON-NLS-1$
        return new BCRestPaymentResponse(request("POST", "machines/" + machineId + "/payment", body)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private JSONObject request(String method, String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(rootUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Each limit is 15000 ms, so a stalled backend surfaces as an IOException after at
            // most 15 s per phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
            if (body != null) {
                // Output must be enabled before getOutputStream; the body goes as UTF-8, and the
                // stream is closed before the response is read.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // A status of 400 or above reads the error stream, so a JSON error body is still
            // parsed and returned rather than thrown.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in); //$NON-NLS-1$
            // No stream or an empty body fails with the code, e.g. "Empty answer, HTTP 204"; text
            // that is not JSON throws JSONException.
            if (text.isEmpty()) {
                throw new IOException("Empty answer, HTTP " + code); //$NON-NLS-1$
            }
            return new JSONObject(text);
        } finally {
            // Runs on every path, exceptions included, so each call releases its connection.
            connection.disconnect();
        }
    }

    /**
     * Drains the stream in 4096-byte chunks until read returns -1, then closes it. Decoding waits
     * until all bytes are collected, so a multi-byte UTF-8 character split across chunks still
     * decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8"); //$NON-NLS-1$
        }
    }
}
