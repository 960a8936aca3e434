/*
 * Keeps one Phoenix channel socket for token events and turns inbound server messages into calls
 * on the payment callback. connect, disconnect, closeSocket and ReconnectTask hand socket work to
 * SocketConnectTask or a BCBackgroundTask on the shared thread pool, and they share the socket and
 * channel fields. Each event handler reads the notification id from "meta", stores it in the
 * session, calls the matching callback when the fields allow it, and then acknowledges the id over
 * the channel. Signature requests are answered with a signed_tx reply signed by an Android
 * keystore key, so setSigningKeyAlias must run before one arrives.
 */
package at.privatra.sdk.token;

import at.privatra.sdk.network.BCLog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import at.privatra.sdk.core.BCBackgroundTask;
import at.privatra.sdk.network.BCRestRequestCertificateSpec;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Channel;
import at.privatra.sdk.token.libraries.org.phoenixframework.channels.Socket;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WebSocketConnection implements BCTokenWebSocketManager {

    /**
     * Defaults to DE until setLanguage changes it.
     */
    BCLanguage language = BCLanguage.DE;

    /**
     * Null until setSigningKeyAlias runs; sign reads its private key alias from this spec, so a
     * null spec makes sign fail with BCTokenCryptoOperationException.
     */
    BCRestRequestCertificateSpec certificateSpec;

    /**
     * @see BCTokenWebSocketManager#setSigningKeyAlias(String)
     */
    @Override
    public void setSigningKeyAlias(String keyAlias) {
        // Each call replaces the spec, so later signatures use the newest alias.
        this.certificateSpec = new BCRestRequestCertificateSpec("at.privatra.sdk.token.BC_TOKEN_X-SIGNED", keyAlias);
    }

    protected WebSocketConnection(Context context, BCTokenManager.Environment env, String clintId, BCDomain domain, BCSession notificationStore, BCTokenWebSocketManager.BCTokenWebSocketPaymentCallback callback) {
        this.context = context;
        this.environment = env;
        this.clientId = clintId;
        this.domain = domain;
        this.paymentCallback = callback;
        this.notificationStore = notificationStore;
    }

    final Context context;
    final BCTokenManager.Environment environment;
    final String clientId;
    final BCDomain domain;
    /**
     * Session that receives the latest notification id and loyalty payloads, and holds the barcode
     * tags that signature requests check.
     */
    final BCSession notificationStore;
    final BCTokenWebSocketManager.BCTokenWebSocketPaymentCallback paymentCallback;

    /**
     * Both are null while disconnected; closeSocket clears them, and every push is skipped while
     * channel is null, so acknowledgements and signed_tx replies are dropped without error.
     */
    Socket socket;
    Channel channel;

    /**
     * Static, so one counter is shared by every instance; connect resets it to 0.
     */
    static int reconnectAttempts = 0;

    public void setLanguage(BCLanguage language) {
        this.language = language;
    }

    /**
     * @descr This method tries to connect to the websocket.
     */
    public void connect() {
        reconnectAttempts = 0;

        // A second connect is skipped while the socket reports itself connected; a socket that
        // exists but is disconnected gets a new connect task.
        if (this.socket != null && this.socket.isConnected()) {
            return;
        }
        (new SocketConnectTask(this)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR());
    }

    /**
     * @descr This method tries to disconnect from websocket.
     * @param reconnect Should try to reconnect after disconnect if true, else just disconnect.
     */
    public void disconnect(final boolean reconnect) {
        // With no connected socket nothing happens at all, so no reconnect starts even if
        // reconnect is true.
        if (this.socket != null && this.socket.isConnected()) {
            BCLog.d("BCTokenWebSocketManager", "WebSocket - try to disconnect.");
            (new BCBackgroundTask() {
                @Override
                protected Object handleBackground(Object[] params) throws Exception {


                    // The leave replies arrive later through the registered callbacks; closeSocket
                    // runs straight after the leave without waiting for either reply.
                    if (WebSocketConnection.this.channel != null) {
                        WebSocketConnection.this.channel.leave()
                                .receive("ok", new LeaveChannelCallback())
                                .receive("error", new LeaveChannelListener());
                    }

                    WebSocketConnection.this.closeSocket(reconnect);
                    return true;
                }

                @Override
                protected void handleError(Exception error) {
                    BCLog.e("BCTokenWebSocketManager", error.getMessage());

                    // Closing still runs when the background step throws, so the socket is dropped
                    // and, if asked, reconnected even when leaving fails.
                    WebSocketConnection.this.closeSocket(reconnect);
                }

                @Override
                protected void handleResult(Object bool) {
                }
            }).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR(), new Void[0]);
        }
    }

    private void closeSocket(boolean reconnect) {

        try {
            // The channel is cleared before the socket, so no further push goes through it.
            WebSocketConnection.this.channel = null;

            if (this.socket != null) {
                this.socket.removeAllChannels();
                this.socket.disconnect();
            }
            // If disconnect throws IOException, this assignment is skipped and socket keeps its
            // old reference; the reconnect check below then depends on that socket's isConnected
            // state.
            this.socket = null;

            BCLog.d("BCTokenWebSocketManager", "WebSocket - disconnected.");
        } catch (IOException ex) {
            BCLog.e("BCTokenWebSocketManager", ex.getMessage());
        }

        // After a normal close socket is null, so a requested reconnect always starts a new
        // connect task.
        if (reconnect && (this.socket == null || !this.socket.isConnected())) {
            (new SocketConnectTask(WebSocketConnection.this)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR());
        }
    }

    /**
     * Hands an inbound "message" to its handler by kind: a batch {"messages": [[kind, payload], ...]}
     * is handled in notification-id order, a single message carries its kind in "type".
     */
    final void handleMessage(JSONObject payload) {
        // optJSONArray returns null when "messages" is absent or not an array, which marks a
        // single message.
        JSONArray messages = payload.optJSONArray("messages");
        if (messages == null) {
            dispatchMessage(payload.optString("type"), payload);
            return;
        }
        try {
            // Elements are dispatched in sorted order; if one is not a [kind, payload] pair, the
            // JSONException ends the loop, so earlier elements stay handled and later ones are
            // skipped.
            JSONArray sorted = BCTokenWebSocketMappingKt.sortByMetaDataId(messages);
            for (int i = 0; i < sorted.length(); i++) {
                dispatchMessage(sorted.getJSONArray(i).getString(0), sorted.getJSONArray(i).getJSONObject(1));
            }
        } catch (JSONException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to read messages");
        }
    }

    private void dispatchMessage(String kind, JSONObject payload) {
        // Kinds are compared case-sensitively, so "Charge" falls through to the DMS name check.
        if ("charge".equals(kind)) {
            handlePaymentResult(payload);
        } else if ("approve".equals(kind)) {
            handlePaymentRequest(payload);
        } else if ("loyalty".equals(kind)) {
            handleLoyaltyNotification(payload);
        } else {
            // Any other kind is matched against the serialized names of BCTokenDMSType; the first
            // match handles it, and a kind with no match is only logged.
            for (BCTokenDMSType type : BCTokenDMSType.values()) {
                if (type.getSerializedName().equals(kind)) {
                    handleDmsAuthorization(type, payload);
                    return;
                }
            }
            BCLog.d("BCTokenWebSocketManager", "WebSocket - unknown message: " + kind);
        }
    }

    private void handlePaymentResult(JSONObject payload) {
        try {
            // A payload without "meta", or with JSON null there, is ignored and never
            // acknowledged.
            if (!payload.isNull("meta")) {
                JSONObject meta = payload.getJSONObject("meta");
                long notId = meta.getLong("id");

                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + notId);

                // The id is stored before the other fields are read, so if a required field is
                // missing the id stays stored but the JSONException skips the acknowledgement.
                this.notificationStore.setNotificationId(notId);

                String paymentStatus = payload.getString("status");
                int amount = payload.getInt("amount");
                String currency = payload.getString("currency");
                String currencySymbol = payload.getString("currency_symbol");
                String merchantName = payload.getString("merchant_name");
                String cardId = payload.getString("card_id");
                String trxId = payload.getString("trx_id");
                // optString with a null fallback yields null when the key is absent, so the
                // callbacks receive null exchange details in that case.
                String currencyExchangeDetails = payload.optString("currency_exchange_details", null);

                // Only "success" and "failure" reach the callback; any other status is
                // acknowledged without a callback.
                if (paymentStatus.compareTo("success") == 0 && this.paymentCallback != null) {
                    this.paymentCallback.onPaymentDidSucceed(cardId, amount, currency, currencySymbol, merchantName, trxId, currencyExchangeDetails);
                } else if (paymentStatus.compareTo("failure") == 0) {
                    if (this.paymentCallback != null) {
                        this.paymentCallback.onPaymentDidFail(cardId, amount, currency, currencySymbol, merchantName, trxId, currencyExchangeDetails);
                    }
                }

                acknowledgeNotification(notId);
            }
        } catch (BCTokenException | JSONException | IOException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle charge");
        }
    }

    private void handlePaymentRequest(JSONObject payload) {
        try {
            if (!payload.isNull("meta")) {
                JSONObject meta = payload.getJSONObject("meta");
                long notId = meta.getLong("id");

                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + notId);

                this.notificationStore.setNotificationId(notId);

                // accept_tips defaults to false and transaction_type to the name of UNKNOWN; the
                // other fields are required, and a missing one ends handling without
                // acknowledgement.
                boolean acceptTips = payload.optBoolean("accept_tips", false);
                int amount = payload.getInt("amount");
                String currency = payload.getString("currency");
                String currencySymbol = payload.getString("currency_symbol");
                String merchantName = payload.getString("merchant_name");
                String orderId = payload.getString("order_id");

                String code = payload.getString("code");
                String cardId = payload.getString("card_id");
                String transactionType = payload.optString("transaction_type", BCTransactionType.UNKNOWN.name());
                String currencyExchangeDetails = payload.optString("currency_exchange_details", null);

                int[] tipHints = null;
                // tipHints stays null when tip_hints is absent or JSON null; otherwise it holds
                // one int per element, so [100, 200] gives an array of length 2.
                if (!payload.isNull("tip_hints")) {
                    JSONArray tipHintsJsonArray = payload.getJSONArray("tip_hints");

                    if (tipHintsJsonArray != null) {
                        tipHints = new int[tipHintsJsonArray.length()];
                        for (int i = 0; i < tipHintsJsonArray.length(); ++i) {
                            tipHints[i] = tipHintsJsonArray.getInt(i);
                        }
                    }
                }

                // The callback fires only for a non-empty code, a non-negative id and a set
                // callback; the acknowledgement below is sent either way.
                if (!TextUtils.isEmpty(code) && notId >= 0 && this.paymentCallback != null) {

                    BCTransactionType transactionTypeEnum = BCTransactionType.UNKNOWN;
                    try {
                        // The value is upper-cased first so lowercase names match the constants; a
                        // value with no matching constant keeps UNKNOWN.
                        transactionTypeEnum = BCTransactionType.valueOf(transactionType.toUpperCase());
                    } catch (IllegalArgumentException ex) {
                    }

                    TokenTypeSpec tokenSpec = new TokenTypeSpec(code, amount, currency, currencySymbol, merchantName, acceptTips, tipHints);
                    this.paymentCallback.onRequestPaymentConfirmation(cardId, notId, tokenSpec, transactionTypeEnum, currencyExchangeDetails);
                }

                acknowledgeNotification(notId);
            }
        } catch (BCTokenException | JSONException | IOException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle approve");
        }
    }

    final void handleMerchantTokenUpdate(JSONObject payload) {
        try {
            if (!payload.isNull("meta")) {
                JSONObject meta = payload.getJSONObject("meta");
                long notId = meta.getLong("id");

                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + notId);

                this.notificationStore.setNotificationId(notId);

                String cardId = payload.getString("card_id");

                String headerMessage = payload.getString("header_message");
                String footerMessage = payload.getString("footer_message");
                String state = payload.getString("state");

                if (notId >= 0) {
                    if (this.paymentCallback != null) {
                        // An unknown state makes valueOf throw IllegalArgumentException, which the
                        // catch below logs, so that notification is not acknowledged; the state is
                        // parsed only when the id is non-negative and a callback is set.
                        final BCMerchantTokenMessage event = new BCMerchantTokenMessage(notId,
                                cardId,
                                headerMessage,
                                footerMessage,
                                BCMerchantTokenState.valueOf(state.toUpperCase()));

                        this.paymentCallback.onMerchantTokenUpdate(event);
                    }
                }

                acknowledgeNotification(notId);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle merchant token message");
        }
    }

    final void handleTokenBurned(JSONObject payload) {
        try {
            if (!payload.isNull("meta")) {
                JSONObject meta = payload.getJSONObject("meta");
                long notId = meta.getLong("id");

                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + notId);

                this.notificationStore.setNotificationId(notId);

                String token = payload.getString("token");
                // "final" defaults to true when absent.
                boolean isFinal = payload.optBoolean("final", true);

                if (notId >= 0) {
                    if (this.paymentCallback != null) {
                        this.paymentCallback.onTokenBurned(token, isFinal);
                    }
                }

                acknowledgeNotification(notId);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle token burned message");
        }
    }

    private void handleDmsAuthorization(BCTokenDMSType type, JSONObject payload) {
        try {
            if (!payload.isNull("meta")) {
                JSONObject meta = payload.getJSONObject("meta");
                long notId = meta.getLong("id");

                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + notId);

                this.notificationStore.setNotificationId(notId);

                // fromJson may yield null, in which case no callback fires but the id is still
                // acknowledged.
                BCTokenDMSEvent authEvent = BCTokenDMSEvent.Companion.fromJson(type, payload);

                if (authEvent != null && notId >= 0) {
                    if (this.paymentCallback != null) {
                        this.paymentCallback.onDMSAuthorization(authEvent);
                    }
                }

                acknowledgeNotification(notId);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle merchant token message");
        }
    }

    final void handleMerchantTokenRequest(JSONObject payload) {
        try {
            if (!payload.isNull("meta")) {
                JSONObject meta = payload.getJSONObject("meta");
                long notId = meta.getLong("id");

                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + notId);

                this.notificationStore.setNotificationId(notId);

                String cardId = payload.getString("card_id");

                String headerMessage = payload.getString("header_message");
                String merchantName = payload.getString("merchant_name");
                String currency = payload.getString("currency_code");
                String currencySymbol = payload.getString("currency_symbol");
                int amount = payload.getInt("trx_amount");

                String token = payload.getString("merchant_token");

                if (!TextUtils.isEmpty(token) && notId >= 0) {
                    if (this.paymentCallback != null) {
                        // Merchant token requests read their own keys (currency_code, trx_amount,
                        // merchant_token) and always produce a spec without tips: acceptTips false
                        // and tipHints null.
                        TokenTypeSpec tokenSpec = new TokenTypeSpec(
                                token,
                                amount,
                                currency,
                                currencySymbol,
                                merchantName,
                                false,
                                null);

                        this.paymentCallback.onRequestMerchantTokenConfirmation(cardId, notId, headerMessage, tokenSpec);
                    }
                }

                acknowledgeNotification(notId);
            }
        } catch (BCTokenException | JSONException | IOException | IllegalArgumentException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle merchant token message");
        }
    }

    final void handleLoyaltyNotification(JSONObject payload) {
        try {
            if (!payload.isNull("meta")) {
                JSONObject meta = payload.getJSONObject("meta");
                long notId = meta.getLong("id");

                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + notId);

                this.notificationStore.setNotificationId(notId);

                // The payload object itself gains "fetched": 0 before it is stored.
                payload.put("fetched", 0);
                this.notificationStore.storeLoyaltyNotification(payload);

                this.paymentCallback.onReceiveLoyaltyNotification();
                acknowledgeNotification(notId);
            }
        } catch (BCTokenException | JSONException | IOException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Could not add key to notification", ex);
        }
    }

    final void handleNotification(JSONObject payload) {
        try {
            if (!payload.isNull("meta")) {
                JSONObject meta = payload.getJSONObject("meta");
                long notId = meta.getLong("id");

                BCLog.d("BCTokenWebSocketManager", "WebSocket - notification id: " + notId);

                this.notificationStore.setNotificationId(notId);

                String title = payload.getString("title");
                String body = payload.getString("body");
                String cardId = payload.getString("card_id");
                BCNotificationType type = null;
                // An unknown type is logged and leaves type null, so no callback fires; the
                // notification is still acknowledged as long as callback_path is present.
                try {
                    type = BCNotificationType.valueOf(payload.getString("type").toUpperCase());
                } catch (IllegalArgumentException ex) {
                    BCLog.d("BCTokenWebSocketManager", "WebSocket - unknown notification type");
                }
                String callbackPath = payload.getString("callback_path");

                if (type != null && notId >= 0) {
                    if (this.paymentCallback != null) {
                        NotificationData notificationData = new NotificationData(title, body, type, callbackPath);
                        this.paymentCallback.onReceiveNotification(cardId, notId, notificationData);
                    }
                }

                acknowledgeNotification(notId);
            }
        } catch (BCTokenException | JSONException | IOException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle charge");
        }
    }

    final void handleSignatureRequest(JSONObject payload) {
        try {
            // Signature requests carry no "meta" and leave the stored notification id alone; they
            // are keyed by bc_tx_id instead.
            if (!payload.isNull("bc_tx_id")) {
                String txId = payload.getString("bc_tx_id");
                long txTm = payload.getLong("bc_tx_time");
                String merchantName = payload.getString("merchant_name");
                int totalAmount = payload.getInt("total_amount");
                String totalAmountCurrency = payload.getString("currency");
                String totalAmountSymbol = payload.getString("currency_symbol");

                String barcode = payload.getString("barcode");
                String tokenGid = payload.getString("token_gid");

                // The timestamp is taken before signing and sent in either reply.
                long timstamp = System.currentTimeMillis();

                // The barcode tag is removed before signing, so only the first request for a
                // barcode can be signed; a repeat, or a barcode never tagged, gets a not_found
                // reply. A signing failure after removal still uses up the tag and sends no reply.
                if (this.notificationStore.hasTag(barcode)) {
                    this.notificationStore.removeTag(barcode);
                    // The signed text joins six fields with semicolons; id T1, time 1700, merchant
                    // Shop, amount 250, currency EUR and symbol € give "T1;1700;Shop;250;EUR;€".
                    StringBuilder plainText = new StringBuilder();
                    plainText.append(txId).append(";").append(txTm).append(";").append(merchantName).append(";").append(totalAmount).append(";")
                            .append(totalAmountCurrency).append(";").append(totalAmountSymbol);

                    byte[] data = plainText.toString().getBytes(StandardCharsets.UTF_8);
                    byte[] encrypted = sign(data);

                    String signature = Base64.encodeToString(encrypted, Base64.NO_WRAP);

                    sendSignedTransaction(txId, signature, timstamp);

                } else {
                    sendTransactionNotFound(txId, timstamp);
                }

            }
        } catch (JSONException | IOException | BCTokenCryptoOperationException ex) {
            BCLog.e("BCTokenWebSocketManager", "WebSocket - Failed to handle signature", ex);
        }
    }

    /**
     * Sends a single-id acknowledgement: id 42 becomes {"notification_ids":[42]} on the
     * ack_notifications event, and nothing is sent while channel is null.
     */
    private void acknowledgeNotification(long id) throws JSONException, IOException {
        long[] notifications = {id};
        JSONArray list = new JSONArray(notifications);
        JSONObject payload = new JSONObject();

        payload.put("notification_ids", list);

        if (this.channel != null) {
            this.channel.push("ack_notifications", payload);
        }
    }

    private void sendSignedTransaction(String txId, String signature, long timestamp) throws JSONException, IOException {
        JSONObject payload = new JSONObject();

        payload.put("bc_tx_id", txId);
        payload.put("signature", signature);

        payload.put("result", "ok");
        payload.put("timestamp", timestamp);

        if (this.channel != null) {
            this.channel.push("signed_tx", payload);
        }
    }

    /**
     * Shares the signed_tx event with sendSignedTransaction; the two are told apart by result
     * "error" versus "ok", and this reply carries code not_found instead of a signature.
     */
    private void sendTransactionNotFound(String txId, long timestamp) throws JSONException, IOException {
        JSONObject payload = new JSONObject();

        payload.put("bc_tx_id", txId);
        payload.put("code", "not_found");

        payload.put("result", "error");
        payload.put("timestamp", timestamp);

        if (this.channel != null) {
            this.channel.push("signed_tx", payload);
        }
    }

    // Signs the data with SHA256withECDSA for an EC key, else SHA256withRSA, using the private key stored under the configured alias.
    protected final byte[] sign(byte[] data) throws BCTokenCryptoOperationException {

        try {
            // The Android keystore is loaded and read without a password or protection parameter.
            final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            PrivateKey privateKey = null;
            KeyStore.Entry entry = keyStore.getEntry(this.certificateSpec.getClientCertificatePrivateKeyAlias(), null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {

                privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
            } else {
                // This is thrown inside the try, so the catch below rewraps it with the generic
                // failure message and keeps it as the cause; a missing alias, for which getEntry
                // returns null, ends here too.
                throw new BCTokenCryptoOperationException("Token SDK: Not an instance of a PrivateKeyEntry.");
            }

            Signature s = Signature.getInstance("EC".equals(privateKey.getAlgorithm()) ? "SHA256withECDSA" : "SHA256withRSA");
            s.initSign(privateKey);

            s.update(data);
            return s.sign();

        } catch (Exception ex) {
            throw new BCTokenCryptoOperationException("Token SDK: Failed to sign data with private key.", ex);
        }

    }

    /**
     * Timer-driven retry: unlike connect, it leaves reconnectAttempts unchanged, and it starts a
     * connect task only when no connected socket exists.
     */
    class ReconnectTask extends TimerTask {

        public void run() {
            BCLog.d("BCTokenWebSocketManager", "WebSocket - Try reconnect.");
            if (WebSocketConnection.this.socket != null && WebSocketConnection.this.socket.isConnected()) {
                return;
            }
            (new SocketConnectTask(WebSocketConnection.this)).executeOnExecutor(BCBackgroundTask.Companion.getTHREAD_POOL_EXECUTOR());
        }
    }

}
