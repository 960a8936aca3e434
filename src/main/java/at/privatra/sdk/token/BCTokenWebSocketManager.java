/*
 * Declares the package-private manager for the payment websocket, whose nested Builder returns a
 * new WebSocketConnection. It also declares the callback through which that connection reports
 * payments, token events, confirmation requests and notifications. Apart from the nested types,
 * the manager exposes only setSigningKeyAlias.
 */
package at.privatra.sdk.token;

import android.content.Context;

import javax.annotation.Nullable;

interface BCTokenWebSocketManager {
    public static class Builder {
        /**
         * Shorthand for the other overload, with url and domain both passed as null.
         */
        public static BCTokenWebSocketManager create(Context context, BCTokenManager.Environment environment, BCSession session, BCTokenWebSocketPaymentCallback callback) {
            return new WebSocketConnection(context, environment, null, null, session, callback);
        }

        /**
         * Forwards all six arguments unchanged, so each call constructs a separate
         * WebSocketConnection rather than reusing one.
         */
        public static BCTokenWebSocketManager create(Context context, BCTokenManager.Environment environment, String url, BCDomain domain, BCSession session, BCTokenWebSocketPaymentCallback callback) {
            return new WebSocketConnection(context, environment, url, domain, session, callback);
        }
    }

    /**
     * Payment result callbacks carry the amount as an int alongside the currency code and symbol.
     * The extra argument is marked nullable on the payment result and payment confirmation
     * callbacks.
     */
    public interface BCTokenWebSocketPaymentCallback {
        void onDMSAuthorization(BCTokenDMSEvent event);

        void onMerchantTokenUpdate(BCMerchantTokenMessage message);

        void onPaymentDidFail(String cardId, int amount, String currency, String currencySymbol, String merchant, String transactionId, @Nullable String extra);

        void onPaymentDidSucceed(String cardId, int amount, String currency, String currencySymbol, String merchant, String transactionId, @Nullable String extra);

        void onReceiveLoyaltyNotification();

        void onReceiveNotification(String cardId, long identifier, NotificationData details);

        void onRecurringTokenConfirmationRequest(String payload);

        void onRecurringTokenConfirmationTimeout(String payload);

        void onRequestMerchantTokenConfirmation(String cardId, long identifier, String message, TokenTypeSpec tokenType);

        void onRequestPaymentConfirmation(String cardId, long identifier, TokenTypeSpec tokenType, BCTransactionType transactionType, @Nullable String extra);

        void onTokenBurned(String token, boolean isFinal);
    }

    /**
     * Names the keystore key that signs transactions sent over the socket.
     */
    void setSigningKeyAlias(String keyAlias);
}
