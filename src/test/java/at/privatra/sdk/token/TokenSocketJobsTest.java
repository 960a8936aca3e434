/*
 * Covers the jobs the backend starts by pushing events over the wallet's websocket. Each test
 * makes the backend raise an event, waits for the matching app callback to be recorded in
 * payments, answers it through the manager and then checks the state the backend recorded. The
 * helpers remove an event once read, so a later wait sees only a new one. The last test covers the
 * socket itself: its first frame joins the wallet topic, and a connection closed by the server is
 * replaced.
 */
package at.privatra.sdk.token;

import static org.junit.Assert.assertEquals;

import at.privatra.sdk.token.backend.TokenBackend;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.WebSocket;

import org.junit.Test;

/** The jobs a backend push starts over the websocket, answered through BCTokenManager. */
public class TokenSocketJobsTest extends TokenTestBase {

    @Test
    public void pushedPaymentRequestIsApprovedWithTipOrCancelled() throws Exception {
        TokenBackend.Card card = walletWithCard();
        String barcode = onlineBarcode(card).getOnlineLongCode();

        // The recorded payment request holds the card id at index 0, its id at 1, the amount at 3
        // and the merchant name at 6.
        TokenBackend.Order order = backend.scan(barcode, 1250, "Bakery");
        Object[] request = paymentRequest();
        assertEquals(card.id, request[0]);
        assertEquals(1250, request[3]);
        assertEquals("Bakery", request[6]);
        AtomicReference<Object> approved = new AtomicReference<>();
        // Approving 1250 with a tip of 100 sets the order to APPROVED and reports success with
        // 1350, amount plus tip; the paid barcode is then reported as burned.
        manager.approvePayment((Long) request[1], barcode, 100, into(approved));
        assertEquals(Boolean.TRUE, await(approved));
        assertEquals("APPROVED", order.state);
        assertEquals(100, order.tip);
        waitFor("the payment result", () -> payments.containsKey("onPaymentDidSucceed"));
        assertEquals(1350, payments.get("onPaymentDidSucceed")[1]);
        waitFor("the burned barcode", () -> payments.containsKey("onTokenBurned"));
        assertEquals(barcode, payments.get("onTokenBurned")[0]);

        // A second scan with a fresh online code is cancelled with a null second argument; the
        // order turns CANCELLED and the app is told the payment failed.
        TokenBackend.Order other = backend.scan(onlineBarcode(card).getOnlineLongCode(), 500, "Kiosk");
        AtomicReference<Object> cancelled = new AtomicReference<>();
        manager.cancelPayment((Long) paymentRequest()[1], null, into(cancelled));
        assertEquals(Boolean.TRUE, await(cancelled));
        assertEquals("CANCELLED", other.state);
        waitFor("the failed payment", () -> payments.containsKey("onPaymentDidFail"));
    }

    /**
     * Waits for a payment request and removes it, so the second scan's request is not mistaken for
     * the first.
     */
    private Object[] paymentRequest() throws Exception {
        waitFor("the payment request", () -> payments.containsKey("onRequestPaymentConfirmation"));
        return payments.remove("onRequestPaymentConfirmation");
    }

    @Test
    public void merchantTokenRequestIsConfirmed() throws Exception {
        TokenBackend.Card card = walletWithCard();

        String token = backend.requestMerchantToken(card, 900, "Fuel");
        waitFor("the merchant token request", () -> payments.containsKey("onRequestMerchantTokenConfirmation"));
        Object[] request = payments.get("onRequestMerchantTokenConfirmation");
        // The token the backend issued arrives at index 7; approving it marks the token
        // USER_CONFIRMED, and a token update follows.
        assertEquals(token, request[7]);
        AtomicReference<Object> box = new AtomicReference<>();
        manager.approveMerchantTokenRequest((Long) request[1], into(box));
        assertEquals(Boolean.TRUE, await(box));
        assertEquals("USER_CONFIRMED", backend.merchantTokens.get(token).state);
        waitFor("the merchant token update", () -> payments.containsKey("onMerchantTokenUpdate"));
    }

    @Test
    public void dmsAuthorisationIsConfirmedOrDeclined() throws Exception {
        TokenBackend.Card card = walletWithCard();

        String confirmed = backend.requestDmsAuthorisation(card, 4000, "Hotel");
        // Confirming sets the backend request to APPROVED and is followed by a success event
        // carrying the authorised amount, 4000.
        BCTokenDMSAuthorizationConfirmationRequest event = dmsEvent(BCTokenDMSAuthorizationConfirmationRequest.class);
        assertEquals(confirmed, event.getAuthorisationId());
        AtomicReference<Object> box = new AtomicReference<>();
        manager.confirmDMSRequest(event.getAuthorisationId(), event.getUniqueRequestId(), into(box));
        assertEquals(Boolean.TRUE, await(box));
        assertEquals("APPROVED", backend.dmsRequests.get(confirmed).state);
        assertEquals(4000, dmsEvent(BCTokenDMSAuthorizationSuccessful.class).getAuthorisationAmount());

        String declined = backend.requestDmsAuthorisation(card, 80, "Car rental");
        BCTokenDMSAuthorizationConfirmationRequest second = dmsEvent(BCTokenDMSAuthorizationConfirmationRequest.class);
        AtomicReference<Object> box2 = new AtomicReference<>();
        // Declining the second request sets it to DECLINED.
        manager.declineDMSRequest(second.getAuthorisationId(), second.getUniqueRequestId(), into(box2));
        assertEquals(Boolean.TRUE, await(box2));
        assertEquals("DECLINED", backend.dmsRequests.get(declined).state);
    }

    /**
     * Waits until the latest DMS event has the wanted type, then removes it so the next call waits
     * for a new one.
     */
    private <T> T dmsEvent(Class<T> type) throws Exception {
        waitFor("the DMS event", () -> payments.containsKey("onDMSAuthorization") && type.isInstance(payments.get("onDMSAuthorization")[0]));
        return type.cast(payments.remove("onDMSAuthorization")[0]);
    }

    @Test
    public void signatureRequestIsAnsweredWithTheWalletKey() throws Exception {
        TokenBackend.Card card = walletWithCard();
        String barcode = onlineBarcode(card).getOnlineLongCode();

        // The backend asks the wallet to sign for a transaction on this barcode and stores
        // verified under the transaction id once answered.
        String txId = backend.requestSignature(barcode, 730, "Vending");
        waitFor("signed_tx", () -> backend.signedTx.containsKey(txId));
        assertEquals("verified", backend.signedTx.get(txId));
    }

    @Test
    public void pushedNotificationIsAcknowledgedOnItsCallbackPath() throws Exception {
        TokenBackend.Card card = walletWithCard();

        long id = backend.notifyWallet(card, "Limit", "Your limit changed", "warning");
        waitFor("the notification", () -> payments.containsKey("onReceiveNotification"));
        Object[] note = payments.get("onReceiveNotification");
        // Index 3 holds the message and index 4 the type, mapped from the backend's warning to
        // BCNotificationType.WARNING; acknowledging with OK records ok on the backend.
        assertEquals("Your limit changed", note[3]);
        assertEquals(BCNotificationType.WARNING, note[4]);
        AtomicReference<Object> box = new AtomicReference<>();
        manager.acknowledgeNotification((Long) note[1], BCAcknowledgeType.OK, into(box));
        assertEquals(Boolean.TRUE, await(box));
        assertEquals("ok", backend.acks.get(id));
    }

    @Test
    public void notificationOfAnUnknownTypeIsAcknowledgedAndLaterOnesArrive() throws Exception {
        TokenBackend.Card card = walletWithCard();

        // A promotion notification is acknowledged by the SDK itself, recorded as ws rather than
        // the app's ok, and the warning sent after it still reaches the app.
        long unknown = backend.notifyWallet(card, "Promo", "Something new", "promotion");
        backend.notifyWallet(card, "Limit", "Your limit changed", "warning");
        waitFor("the known notification", () -> payments.containsKey("onReceiveNotification"));
        assertEquals("Your limit changed", payments.get("onReceiveNotification")[3]);
        waitFor("the unknown one's ack", () -> backend.acks.containsKey(unknown));
        assertEquals("ws", backend.acks.get(unknown));
    }

    @Test
    public void socketJoinsTheWalletTopicFirstAndReconnectsAfterTheServerClosesIt() throws Exception {
        TokenBackend.Wallet wallet = register();
        waitFor("the socket join", () -> !wallet.sockets.isEmpty());
        // The first frame the backend receives on the socket joins the topic wallet: followed by
        // the wallet id.
        assertEquals("wallet:" + wallet.id, wallet.received.get(0).get("topic").getAsString());
        TokenBackend.Card card = backend.addCard(wallet, "Giro");
        backend.notifyWallet(card, "Hello", "first", "info");
        waitFor("the first push", () -> payments.containsKey("onReceiveNotification"));

        WebSocket first = wallet.sockets.keySet().iterator().next();
        // Closing the server's end with 1001 must lead the SDK to open exactly one new socket,
        // different from the closed one, over which later pushes arrive.
        first.close(1001, "restart");
        waitFor("the reconnect", () -> wallet.sockets.size() == 1 && !wallet.sockets.containsKey(first));
        backend.notifyWallet(card, "Hello", "later", "info");
        // Both pushes are recorded under the same key, so only the message text tells the later
        // one apart.
        waitFor("the later push", () -> "later".equals(payments.get("onReceiveNotification")[3]));
    }
}
