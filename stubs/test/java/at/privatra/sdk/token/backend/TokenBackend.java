/* Stand-in for the token engine's backend, which can't be had here: its REST API under /v1 (certificate authority,
 * wallets, cards, barcode sessions, orders, merchant tokens, DMS, menus...) and its Phoenix-channels websocket, on
 * 127.0.0.1 over TLS (OkHttp's MockWebServer with a Dispatcher). It makes its own CA (one per JVM), signs the CSRs it
 * gets with it, asks for client certificates and keeps everything in memory. Only the calls the engine makes, answered
 * from what they send and what it keeps; what other parties would add (cards, merchants, countries, rates...) a test or a
 * run puts into its public fields.
 * Start: new TokenBackend(port).start() in a test (port 0 = a free one), or by hand with main(port, caPemFile). */
package at.privatra.sdk.token.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.crypto.ECDSAVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class TokenBackend implements AutoCloseable {
    /** Websocket events the stand-in pushes; a "message" carries a "type": charge, approve, loyalty or a DMS type. */
    public static final String EVENT_MESSAGE = "message", EVENT_NOTIFICATION = "notification",
            EVENT_TOKEN_BURNED = "token_burned", EVENT_MERCHANT_TOKEN_UPDATE = "merchant_token_update",
            EVENT_MERCHANT_TOKEN_REQUEST = "merchant_token_confirmation_request", EVENT_SIGNATURE_REQUEST = "signature_request";

    private static final int OFFLINE_CODES = 5;
    private static final Gson GSON = new Gson();
    private static final java.security.Provider SPONGY = new org.spongycastle.jce.provider.BouncyCastleProvider();

    public static final class Client {
        public final String certUuid = UUID.randomUUID().toString();
        /** the Bearer token issued; a test may change it to refuse the engine's */
        public volatile String jwt = UUID.randomUUID().toString();
        public String cert;
        public X509Certificate certificate;
        public String hostUserId;
    }

    public static final class Wallet {
        public final String id = UUID.randomUUID().toString();
        public final Client client;
        public volatile String secret;
        public String migrationCode;
        public String pushToken;
        public final Map<String, Card> cards = new LinkedHashMap<>();
        /** joined sockets → the topic each joined */
        public final Map<WebSocket, String> sockets = new ConcurrentHashMap<>();
        public final List<JsonObject> received = new CopyOnWriteArrayList<>();

        Wallet(Client client) {
            this.client = client;
        }
    }

    public static final class Card {
        public final String id = UUID.randomUUID().toString();
        public final String reference;
        public final String name;
        public final Wallet wallet;
        public final List<String> offline = new CopyOnWriteArrayList<>();
        public final List<String> offlineAp = new CopyOnWriteArrayList<>();
        public volatile boolean nfc;

        Card(Wallet wallet, String name) {
            this.wallet = wallet;
            this.name = name;
            this.reference = "REF-" + id.substring(0, 8);
        }
    }

    /** A merchant's request for an amount from a card: a scanned barcode's order, a merchant token or a DMS authorisation. */
    public static final class Order {
        public final String code = UUID.randomUUID().toString();
        public final String orderId = String.valueOf(ORDER_IDS.incrementAndGet());
        public final Card card;
        public final String barcode;
        public final int amount;
        public final String merchant;
        public volatile String state = "PENDING";
        public volatile int tip;

        Order(Card card, String barcode, int amount, String merchant) {
            this.card = card;
            this.barcode = barcode;
            this.amount = amount;
            this.merchant = merchant;
        }
    }

    private static final AtomicLong ORDER_IDS = new AtomicLong(1000);

    /** A merchant the suggestions, banners and AI suggestions are made of (a test or a run adds them). */
    public static final class Merchant {
        public final String id = UUID.randomUUID().toString();
        public final String name;
        public final double latitude, longitude;
        public volatile long updatedAt = System.currentTimeMillis();

        Merchant(String name, double latitude, double longitude) {
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public final Map<String, Client> clients = new ConcurrentHashMap<>();
    public final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    public final Map<String, Card> barcodes = new ConcurrentHashMap<>();
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** merchant token / DMS authorisation id → its request; recurring token id → state */
    public final Map<String, Order> merchantTokens = new ConcurrentHashMap<>();
    public final Map<String, Order> dmsRequests = new ConcurrentHashMap<>();
    public final Map<String, String> recurringTokens = new ConcurrentHashMap<>();
    public final List<Merchant> merchants = new CopyOnWriteArrayList<>();
    /** What the engine hands on as it gets it (keys as the SDK reads them), by country code (upper case), amount-modifier id,
     *  in-app notification id and app-switch host code (lower case); a missing entry is answered 404. */
    public final Map<String, JsonObject> countries = new ConcurrentHashMap<>(), currencyRates = new ConcurrentHashMap<>(),
            amountModifiers = new ConcurrentHashMap<>(), inAppNotifications = new ConcurrentHashMap<>(), appSwitchHosts = new ConcurrentHashMap<>();
    /** notification id → ack ("ok", "cancel", or "ws" for a websocket ack) */
    public final Map<Long, String> acks = new ConcurrentHashMap<>();
    public final List<JsonObject> telemetry = new CopyOnWriteArrayList<>();
    /** settings a test may change */
    public volatile String securityMode = "jwt";
    public volatile String legalVersion = "1";

    private final AtomicLong notificationIds = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();
    /** One CA per JVM: the JVM reads its trust store once, so a restarted stand-in must keep the CA it was trusted by. */
    private static final HeldCertificate CA = new HeldCertificate.Builder().certificateAuthority(0).commonName("Token backend stand-in CA").build();
    private final HeldCertificate ca = CA;
    private final MockWebServer server = new MockWebServer();
    private final int port;

    public TokenBackend(int port) {
        this.port = port;
    }

    public TokenBackend start() throws IOException {
        HeldCertificate serverCert = new HeldCertificate.Builder().signedBy(ca).commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
        HandshakeCertificates certs = new HandshakeCertificates.Builder().heldCertificate(serverCert)
                .addTrustedCertificate(ca.certificate()).build();
        server.useHttps(certs.sslSocketFactory(), false);
        server.requestClientAuth();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    return error(500, "internal_error");
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /** "127.0.0.1:port", what the engine's host settings must hold. */
    public String host() {
        return "127.0.0.1:" + server.getPort();
    }

    public String caPem() {
        return ca.certificatePem();
    }

    /** A JKS trust store holding the stand-in's CA (for javax.net.ssl.trustStore). */
    public File writeTrustStore(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setCertificateEntry("token-backend-ca", ca.certificate());
        try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
            store.store(out, "changeit".toCharArray());
        }
        return file;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    // ---- what other parties do: a card onboarded, a register scanning a barcode, pushes --------------------------

    public Card addCard(Wallet wallet, String name) {
        Card card = new Card(wallet, name);
        synchronized (wallet.cards) {
            wallet.cards.put(card.id, card);
        }
        return card;
    }

    /** A cash register scans barcode: an order for its card, pushed to the wallet as a payment request. */
    public Order scan(String barcode, int amount, String merchant) {
        Card card = barcodes.get(barcode);
        if (card == null) {
            throw new IllegalArgumentException("unknown barcode " + barcode);
        }
        Order order = new Order(card, barcode, amount, merchant);
        orders.put(order.code, order);
        JsonObject p = payload("approve");
        p.addProperty("amount", amount);
        p.addProperty("currency", "EUR");
        p.addProperty("currency_symbol", "€");
        p.addProperty("merchant_name", merchant);
        p.addProperty("order_id", order.orderId);
        p.addProperty("code", order.code);
        p.addProperty("card_id", card.id);
        p.addProperty("accept_tips", true);
        push(card.wallet, EVENT_MESSAGE, p);
        return order;
    }

    public long notifyWallet(Card card, String title, String body, String type) {
        JsonObject p = payload(null);
        long id = p.getAsJsonObject("meta").get("id").getAsLong();
        p.addProperty("title", title);
        p.addProperty("body", body);
        p.addProperty("card_id", card.id);
        p.addProperty("type", type);
        p.addProperty("callback_path", "notifications/" + id + "/ack");
        push(card.wallet, EVENT_NOTIFICATION, p);
        return id;
    }

    public String requestMerchantToken(Card card, int amount, String merchant) {
        Order o = new Order(card, null, amount, merchant);
        String token = o.code;
        merchantTokens.put(token, o);
        JsonObject p = payload(null);
        p.addProperty("card_id", card.id);
        p.addProperty("header_message", merchant + " asks for a merchant token");
        p.addProperty("merchant_name", merchant);
        p.addProperty("currency_code", "EUR");
        p.addProperty("currency_symbol", "€");
        p.addProperty("trx_amount", amount);
        p.addProperty("merchant_token", token);
        push(card.wallet, EVENT_MERCHANT_TOKEN_REQUEST, p);
        return token;
    }

    /** A DMS authorisation request; returns the authorisation id (unique_request_id is "req-" + id). */
    public String requestDmsAuthorisation(Card card, int amount, String merchant) {
        Order o = new Order(card, null, amount, merchant);
        dmsRequests.put(o.code, o);
        push(card.wallet, EVENT_MESSAGE, dmsPayload("authorisation_confirmation_request", o));
        return o.code;
    }

    public Merchant addMerchant(String name, double latitude, double longitude) {
        Merchant m = new Merchant(name, latitude, longitude);
        merchants.add(m);
        return m;
    }

    /** An in-app notification for the wallets' pages, until acknowledged; returns its id. */
    public String addInAppNotification(String title, String description, String url) {
        String id = UUID.randomUUID().toString();
        inAppNotifications.put(id, obj("id", id, "title", title, "description", description, "url", url));
        return id;
    }

    /** A signature request for a barcode the wallet showed; the engine answers with signed_tx. */
    public String requestSignature(String barcode, int amount, String merchant) {
        Card card = barcodes.get(barcode);
        String txId = UUID.randomUUID().toString();
        JsonObject p = new JsonObject();
        p.addProperty("bc_tx_id", txId);
        p.addProperty("bc_tx_time", System.currentTimeMillis() / 1000);
        p.addProperty("merchant_name", merchant);
        p.addProperty("total_amount", amount);
        p.addProperty("currency", "EUR");
        p.addProperty("currency_symbol", "€");
        p.addProperty("barcode", barcode);
        p.addProperty("token_gid", card.id);
        signatureRequests.put(txId, p);
        push(card.wallet, EVENT_SIGNATURE_REQUEST, p);
        return txId;
    }

    /** bc_tx_id → request sent; signedTx: bc_tx_id → "verified", "bad_signature" or the error code */
    public final Map<String, JsonObject> signatureRequests = new ConcurrentHashMap<>();
    public final Map<String, String> signedTx = new ConcurrentHashMap<>();

    public void push(Wallet wallet, String event, JsonObject payload) {
        for (Map.Entry<WebSocket, String> socket : wallet.sockets.entrySet()) {
            JsonObject frame = new JsonObject();
            frame.addProperty("topic", socket.getValue());
            frame.addProperty("event", event);
            frame.add("payload", payload);
            frame.add("ref", null);
            socket.getKey().send(frame.toString());
        }
    }

    private JsonObject payload(String type) {
        JsonObject p = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("id", notificationIds.getAndIncrement());
        p.add("meta", meta);
        if (type != null) {
            p.addProperty("type", type);
        }
        return p;
    }

    /** The request carries its amount as authorisation_amount, the results as amount. */
    private JsonObject dmsPayload(String type, Order o) {
        JsonObject p = payload(type);
        p.addProperty("card_id", o.card.id);
        p.addProperty("merchant_name", o.merchant);
        p.addProperty("currency_code", "EUR");
        p.addProperty("currency_symbol", "€");
        p.addProperty(type.endsWith("request") ? "authorisation_amount" : "amount", o.amount);
        p.addProperty("authorisation_id", o.code);
        p.addProperty("unique_request_id", "req-" + o.code);
        p.addProperty("trx_id", o.orderId);
        return p;
    }

    // ---- REST -----------------------------------------------------------------------------------------------------

    private MockResponse handle(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        JsonObject body = parseBody(request);
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            Wallet wallet = walletOf(request);
            return wallet == null ? error(401, "unauthorized") : new MockResponse().withWebSocketUpgrade(new Channel(wallet));
        }
        if (path.startsWith("/merchant/")) {
            return merchantTransaction(path, body);
        }
        if ("/legal/meta.json".equals(path)) {
            // the legal meta file a host app's custom legal provider names
            JsonObject r = obj("version", Integer.parseInt(legalVersion));
            r.add("legal", obj("terms_and_conditions_url", base() + "/legal/terms", "data_privacy_url", base() + "/legal/privacy"));
            return json(200, r);
        }
        if (!path.startsWith("/v1/")) {
            return error(404, "not_found");
        }
        path = path.substring(4);
        String[] seg = path.split("/");

        // public and certificate calls, no wallet needed
        switch (method + " " + seg[0]) {
            case "POST clients":
                return json(201, certResponse(register(body)));
            case "GET certificates": {
                Client c = clients.get(seg[1]);
                return c == null ? error(404, "certificate_not_found") : json(200, certResponse(c));
            }
            case "GET public":
                if ("sdk_host_config".equals(seg[1])) {
                    JsonObject legal = new JsonObject();
                    legal.add("data_privacy", obj("version", legalVersion, "url", base() + "/legal/privacy"));
                    legal.add("terms_and_conditions", obj("url", base() + "/legal/terms"));
                    JsonObject r = new JsonObject();
                    r.add("legal", legal);
                    return json(200, r);
                }
                if ("onboarded_cards_count".equals(seg[1])) {
                    Wallet w = wallets.get(seg[2]);
                    return json(200, obj("count", w == null ? 0 : w.cards.size()));
                }
                break;
            case "POST public":
                if ("telemetry".equals(seg[1])) {
                    telemetry.add(body);
                    return new MockResponse().setResponseCode(204);
                }
                break;
            default:
        }

        Client client = clientOf(request);
        if (client == null) {
            return error(401, "unauthorized");
        }
        if ("mode_select".equals(path)) {
            return json(200, obj("mode", securityMode));
        }
        if ("wallet".equals(path) && "POST".equals(method)) {
            Wallet w = new Wallet(client);
            w.secret = str(body, "secret");
            w.migrationCode = str(body, "migration_code");
            if (w.secret == null) {
                return error(422, "secret_missing");
            }
            wallets.put(w.id, w);
            return json(201, obj("registration_id", w.id, "new_card_url", base() + "/onboard/" + w.id, "jwt", client.jwt));
        }
        Wallet wallet = walletOf(client);
        if (wallet == null) {
            return error(404, "wallet_not_found");
        }
        switch (method + " " + path) {
            case "GET wallet":
                return json(200, walletJson(wallet));
            case "PUT wallet":
                if (!wallet.secret.equals(str(body, "prev_secret"))) {
                    return error(403, "invalid_secret");
                }
                wallet.secret = str(body, "new_secret");
                return new MockResponse().setResponseCode(204);
            case "DELETE wallet":
                wallets.remove(wallet.id);
                clients.remove(client.certUuid);
                return new MockResponse().setResponseCode(204);
            case "POST sessions":
            case "POST ap_sessions":
                return session(wallet, body, "ap_sessions".equals(path));
            case "POST card-requests":
                return json(201, obj("card_request_token", UUID.randomUUID().toString()));
            case "GET onboarding":
                return json(200, obj("url", base() + "/onboard/" + wallet.id + "?callback_url=" + url.queryParameter("callback_url")));
            case "PUT wallet/sdk_host_adapter":
                wallet.pushToken = str(body, "token");
                return new MockResponse().setResponseCode(204);
            case "POST wallet/loyalty_claim":
                return json(201, obj("claim_token", UUID.randomUUID().toString()));
            case "GET wallet/menus":
            case "GET wallet/menu":
                return json(200, menus(wallet, url.queryParameter("card_id")));
            case "GET tutorial": {
                JsonArray pages = new JsonArray();
                pages.add(obj("title", "Pay with " + wallet.cards.size() + " card(s)", "body", "Show the barcode at the till."));
                JsonObject r = obj("pagination_indicator_primary_color", "#0055AA");
                r.add("pages", pages);
                return json(200, r);
            }
            case "GET vas_webview/discover":
            case "GET vas_webview/timeline":
            case "GET vas_webview/payment_success/current":
                return json(200, obj("webview_url", base() + "/" + path + "?wallet=" + wallet.id));
            case "POST vas_assertion":
                return json(200, obj("assertion", sign(str(body, "claim_token") + "." + str(body, "nonce"))));
            case "GET wallet/merchant_suggestion":
            case "GET wallet/merchant_suggestion_banners":
            case "POST wallet/ai_merchant_suggestion":
                return json(200, suggestions(path, body));
            case "POST qr_code":
                return qrCode(wallet, str(body, "qr_code"));
            case "POST qr_code/info": {
                Order o = orders.get(str(body, "checkin_code"));
                return o == null ? error(404, "order_not_found") : json(200, orderJson(o));
            }
            case "POST orders/approve":
                return approve(wallet, body);
            case "POST merchant_tokens/confirm":
                return confirmMerchantToken(wallet, body);
            case "POST user_confirmation/authorisation/confirm":
            case "POST user_confirmation/authorisation/decline":
                return dms(wallet, body, path.endsWith("confirm"));
            case "POST user_confirmation/recurring_token/confirm":
            case "POST user_confirmation/recurring_token/decline":
                return recurring(client, body, path.endsWith("confirm"));
            case "GET countries":
                return json(200, obj("data", countries.values()));
            case "GET currency_rate":
                return kept(currencyRates, request.getHeader("x-country-code"));
            case "POST wallet/in_app_notification":
                return json(200, obj("data", inAppNotifications.values()));
            case "POST wallet/in_app_notification/acknowledgement":
                for (JsonElement id : body.getAsJsonArray("notification_ids")) {
                    inAppNotifications.remove(id.getAsString());
                }
                return new MockResponse().setResponseCode(204);
            default:
        }
        Matcher ack = Pattern.compile("notifications/(\\d+)/ack").matcher(path);
        if (ack.matches() && "POST".equals(method)) {
            acks.put(Long.parseLong(ack.group(1)), String.valueOf(str(body, "ack")));
            return new MockResponse().setResponseCode(204);
        }
        Card card = seg.length > 1 ? wallet.cards.get(seg[seg.length - 1]) : null;
        switch (method + " " + seg[0] + (seg.length > 2 ? "/" + seg[1] : "")) {
            case "GET cards":
                return card == null ? error(404, "card_not_found") : json(200, cardJson(card));
            case "DELETE cards":
                if (card == null) {
                    return error(404, "card_not_found");
                }
                synchronized (wallet.cards) {
                    wallet.cards.remove(card.id);
                }
                return new MockResponse().setResponseCode(204);
            case "GET portal": {
                Card c = wallet.cards.get(url.queryParameter("card_id"));
                return c == null ? error(404, "card_not_found")
                        : json(200, obj("url", base() + "/portal/" + seg[1] + "/" + c.id + "?callback_url=" + url.queryParameter("callback_url")));
            }
            case "GET appswitch/host":
                return kept(appSwitchHosts, seg[2]);
            case "GET e_card/activation_token":
            case "POST e_card/deactivate": {
                Card c = wallet.cards.get(seg[2]);
                if (c == null) {
                    return error(404, "card_not_found");
                }
                c.nfc = "GET".equals(method);
                return c.nfc ? json(200, obj("card_id", c.id, "scheme_id", "SCHEME-" + c.reference, "activation_token", UUID.randomUUID().toString()))
                        : new MockResponse().setResponseCode(204);
            }
            case "GET countries":
                return kept(countries, seg[1].toUpperCase(Locale.ROOT));
            case "GET amount_modifiers":
                return kept(amountModifiers, seg[1]);
            default:
                return error(404, "not_found");
        }
    }

    private Client register(JsonObject body) throws Exception {
        PKCS10CertificationRequest csr;
        try (PEMParser parser = new PEMParser(new StringReader(str(body, "csr")))) {
            csr = (PKCS10CertificationRequest) parser.readObject();
        }
        JcaPKCS10CertificationRequest jcaCsr = new JcaPKCS10CertificationRequest(csr).setProvider(SPONGY);
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(SPONGY).build(jcaCsr.getPublicKey()))) {
            throw new IllegalArgumentException("CSR signature invalid");
        }
        Client client = new Client();
        Date now = new Date();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
                X500Name.getInstance(ca.certificate().getSubjectX500Principal().getEncoded()),
                new BigInteger(64, random), new Date(now.getTime() - 60000L), new Date(now.getTime() + 365L * 86400000L),
                csr.getSubject(), csr.getSubjectPublicKeyInfo());
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(builder.build(
                new JcaContentSignerBuilder("SHA256withECDSA").build(ca.keyPair().getPrivate())));
        client.certificate = cert;
        client.cert = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(cert.getEncoded()) + "\n-----END CERTIFICATE-----\n";
        client.hostUserId = str(body, "anon_host_user_id");
        clients.put(client.certUuid, client);
        return client;
    }

    private JsonObject certResponse(Client c) {
        return obj("cert_uuid", c.certUuid, "cert", c.cert, "sdk_host_verification", "verified", "jwt", c.jwt);
    }

    /** The caller: the client whose issued JWT is the Bearer token (not in signed mode) or, without Authorization, the
     *  websocket's ?token=; else the client whose certificate's key verifies the HTTP signature; else null (401). */
    private Client clientOf(RecordedRequest request) throws Exception {
        String auth = request.getHeader("Authorization");
        String token = auth == null ? request.getRequestUrl().queryParameter("token")
                : auth.startsWith("Bearer ") && !"signature".equals(securityMode) ? auth.substring(7) : null;
        for (Client c : clients.values()) {
            if (c.jwt.equals(token)) {
                return c;
            }
        }
        if (auth == null || auth.startsWith("Bearer ")) {
            return null;
        }
        Matcher m = Pattern.compile("Signature keyId=([^,]+), signature=\"([^\"]*)\".*created=(\\d+).*").matcher(auth);
        Client c = m.matches() ? clients.get(m.group(1)) : null;
        if (c == null) {
            return null;
        }
        HttpUrl url = request.getRequestUrl();
        String target = url.encodedPath().substring(4) + (url.encodedQuery() == null || url.encodedQuery().isEmpty() ? "" : "?" + url.encodedQuery());
        String src = "(request-target): " + request.getMethod().toLowerCase(Locale.ROOT) + " /v1/" + target
                + " (created): " + m.group(3) + " host: " + host()
                + (request.getHeader("Digest") == null ? "" : " digest: " + request.getHeader("Digest"));
        boolean ec = c.certificate.getPublicKey() instanceof ECPublicKey;
        Signature s = Signature.getInstance(ec ? "SHA512withECDSA" : "SHA512withRSA/PSS");
        s.initVerify(c.certificate.getPublicKey());
        s.update(src.getBytes(StandardCharsets.UTF_8));
        return s.verify(Base64.getDecoder().decode(m.group(2))) ? c : null;
    }

    private Wallet walletOf(Client client) {
        for (Wallet w : wallets.values()) {
            if (w.client == client) {
                return w;
            }
        }
        return null;
    }

    private Wallet walletOf(RecordedRequest request) throws Exception {
        Client c = clientOf(request);
        return c == null ? null : walletOf(c);
    }

    private JsonObject walletJson(Wallet w) {
        JsonArray cards = new JsonArray();
        synchronized (w.cards) {
            for (Card c : w.cards.values()) {
                cards.add(cardJson(c));
            }
        }
        JsonObject r = obj("new_card_url", base() + "/onboard/" + w.id, "webview_url", base() + "/wallet/" + w.id,
                "new_webview_url", base() + "/wallet/" + w.id + "/new", "jwt", w.client.jwt, "privatra_id", w.id,
                "active_user_id", w.client.hostUserId);
        r.add("cards", cards);
        r.addProperty("show_default_card", true);
        r.addProperty("show_card_settings_icon", true);
        return r;
    }

    private JsonObject cardJson(Card c) {
        JsonObject r = obj("id", c.id, "reference", c.reference, "state", "ACTIVE", "display_name", c.name,
                "contract_id", "C-" + c.reference, "portal_url", base() + "/portal/none/" + c.id,
                "webview_url", base() + "/cards/" + c.id);
        r.addProperty("timestamp", System.currentTimeMillis());
        r.add("offline_barcodes", codes(c.offline));
        r.add("offline_ap_barcodes", codes(c.offlineAp));
        r.add("bank", obj("country", "AT", "name", "Stand-in Bank", "bic", "STANATWW"));
        r.addProperty("show_privatra_logo", true);
        r.addProperty("is_ap_barcode_enabled", true);
        r.addProperty("is_nfc_payment_supported", false);
        r.addProperty("is_sdd_contract", false);
        r.addProperty("is_dms_payment_supported", true);
        return r;
    }

    private JsonArray codes(List<String> list) {
        JsonArray a = new JsonArray();
        for (String code : list) {
            a.add(obj("barcode", code, "valid_until", date(86400000L)));
        }
        return a;
    }

    /** A barcode session: the secret must be the wallet's; used codes are burned, the card's offline codes are those the
     *  engine still stores (stored_barcodes) topped up, and the shown code (current, "new" for a new one) is current. */
    private MockResponse session(Wallet wallet, JsonObject body, boolean ap) {
        if (!wallet.secret.equals(str(body, "secret"))) {
            return error(403, "invalid_secret");
        }
        Card card = wallet.cards.get(str(body, "card_id"));
        if (card == null) {
            return error(404, "card_not_found");
        }
        List<String> offline = ap ? card.offlineAp : card.offline;
        JsonElement used = body.get("used_tokens");
        if (used != null && used.isJsonArray()) {
            for (JsonElement u : used.getAsJsonArray()) {
                String code = u.isJsonObject() ? str(u.getAsJsonObject(), "id") : u.isJsonNull() ? null : u.getAsString();
                if (code != null && card.equals(barcodes.get(code))) {
                    burn(card, code);
                }
            }
        }
        offline.retainAll(List.of(String.valueOf(str(body, "stored_barcodes")).split(",")));
        while (offline.size() < OFFLINE_CODES) {
            offline.add(newBarcode(card));
        }
        String current = String.valueOf(str(body, "current"));
        if (!card.equals(barcodes.get(current))) {
            current = newBarcode(card);
        }
        JsonObject cur = obj("barcode", current, "shortcode", current.substring(current.length() - 6),
                "valid_until", date(300000L), "code_type", ap ? "QR" : "BARCODE");
        JsonObject r = obj("webview_url", base() + "/cards/" + card.id, "jwt", wallet.client.jwt);
        r.add("current", cur);
        r.add("offline", codes(offline));
        r.addProperty("unread_messages", 0);
        return json(201, r);
    }

    private String newBarcode(Card card) {
        String code = String.format(Locale.ROOT, "98%016d", Math.abs(random.nextLong() % 10_000_000_000_000_000L));
        barcodes.put(code, card);
        return code;
    }

    /** A paid or used code: no longer valid, nor one of the card's offline codes. */
    private void burn(Card card, String code) {
        barcodes.remove(code);
        card.offline.remove(code);
        card.offlineAp.remove(code);
        JsonObject p = payload(null);
        p.addProperty("token", code);
        p.addProperty("final", true);
        push(card.wallet, EVENT_TOKEN_BURNED, p);
    }

    /** orders/approve: the order's state is set, the barcode burned and the payment result pushed. */
    private MockResponse approve(Wallet wallet, JsonObject body) {
        Order o = orders.get(String.valueOf(str(body, "code")));
        if (o == null || o.card.wallet != wallet) {
            return error(404, "order_not_found");
        }
        if (!"PENDING".equals(o.state)) {
            return error(409, "order_closed");
        }
        o.state = String.valueOf(str(body, "state")).toUpperCase(Locale.ROOT);
        String tip = str(body, "tip_amount");
        o.tip = tip == null || tip.isEmpty() ? 0 : Integer.parseInt(tip);
        boolean ok = "APPROVED".equals(o.state);
        JsonObject p = payload("charge");
        p.addProperty("status", ok ? "success" : "failure");
        p.addProperty("amount", o.amount + o.tip);
        p.addProperty("currency", "EUR");
        p.addProperty("currency_symbol", "€");
        p.addProperty("merchant_name", o.merchant);
        p.addProperty("card_id", o.card.id);
        p.addProperty("trx_id", o.orderId);
        push(wallet, EVENT_MESSAGE, p);
        if (ok) {
            burn(o.card, o.barcode);
        }
        return json(200, obj("barcode", o.barcode, "code", o.code, "jwt", wallet.client.jwt));
    }

    private MockResponse confirmMerchantToken(Wallet wallet, JsonObject body) {
        String token = str(body, "merchant_token");
        Order o = token == null ? null : merchantTokens.get(token);
        if (o == null || o.card.wallet != wallet) {
            return error(404, "merchant_token_not_found");
        }
        o.state = "confirmed".equals(str(body, "state")) ? "USER_CONFIRMED" : "USER_DECLINED";
        JsonObject p = payload(null);
        p.addProperty("card_id", o.card.id);
        p.addProperty("header_message", o.merchant);
        p.addProperty("footer_message", token);
        p.addProperty("state", o.state);
        push(wallet, EVENT_MERCHANT_TOKEN_UPDATE, p);
        return new MockResponse().setResponseCode(204);
    }

    private MockResponse dms(Wallet wallet, JsonObject body, boolean confirm) {
        String id = str(body, "authorisation_id");
        Order o = id == null ? null : dmsRequests.get(id);
        if (o == null || o.card.wallet != wallet || !("req-" + id).equals(str(body, "unique_request_id"))) {
            return error(404, "authorisation_not_found");
        }
        o.state = confirm ? "APPROVED" : "DECLINED";
        push(wallet, EVENT_MESSAGE, dmsPayload(confirm ? "authorisation_approved" : "authorisation_declined_by_user", o));
        return new MockResponse().setResponseCode(204);
    }

    /** The confirm's signed_payload is a JWS by the wallet's key (kid = cert uuid). */
    private MockResponse recurring(Client client, JsonObject body, boolean confirm) throws Exception {
        String id = str(body, "recurring_token_id");
        if (id == null) {
            return error(422, "recurring_token_missing");
        }
        if (confirm) {
            JWSObject jws = JWSObject.parse(str(body, "signed_payload"));
            java.security.PublicKey key = client.certificate.getPublicKey();
            boolean valid = client.certUuid.equals(jws.getHeader().getKeyID()) && jws.verify(key instanceof ECPublicKey
                    ? new ECDSAVerifier((ECPublicKey) key) : new RSASSAVerifier((RSAPublicKey) key));
            if (!valid) {
                return error(403, "invalid_signature");
            }
        }
        recurringTokens.put(id, confirm ? "CONFIRMED" : "DECLINED");
        return json(200, obj("recurring_token_id", id, "state", recurringTokens.get(id)));
    }

    private JsonObject menus(Wallet wallet, String cardId) {
        JsonObject r = new JsonObject();
        r.add("wallet", section("Wallet", null, "settings", base() + "/wallet/" + wallet.id + "/settings"));
        JsonArray cards = new JsonArray();
        for (Card c : wallet.cards.values()) {
            if (cardId == null || c.id.equals(cardId)) {
                cards.add(section(c.name, c, "limits", base() + "/portal/limits/" + c.id));
            }
        }
        if (cardId != null && cards.size() == 1) {
            r.add("card", cards.get(0));
        } else {
            r.add("cards", cards);
        }
        return r;
    }

    private JsonObject section(String label, Card card, String itemId, String itemUrl) {
        JsonObject s = obj("label", label);
        if (card != null) {
            s.addProperty("reference", card.reference);
            s.addProperty("contract_id", "C-" + card.reference);
            s.addProperty("currency", "EUR");
        }
        JsonObject items = new JsonObject();
        items.add(itemId, obj("label", itemId, "url", itemUrl));
        s.add("items", items);
        JsonArray order = new JsonArray();
        order.add(itemId);
        s.add("items_order", order);
        return s;
    }

    /** The kept merchants in each endpoint's shape; AI suggestions nearest first, without the merchants whose location
     *  local_suggestions_ref (location id → last update) holds up to date. */
    private JsonObject suggestions(String path, JsonObject body) {
        JsonArray data = new JsonArray();
        JsonObject loc = body.getAsJsonObject("current_location");
        JsonObject ref = body.has("local_suggestions_ref") ? body.getAsJsonObject("local_suggestions_ref") : new JsonObject();
        List<Merchant> list = new ArrayList<>(merchants);
        if (loc != null) {
            double lat = loc.get("latitude").getAsDouble(), lon = loc.get("longitude").getAsDouble();
            list.sort(java.util.Comparator.comparingDouble(m -> Math.hypot(m.latitude - lat, m.longitude - lon)));
        }
        for (Merchant m : list) {
            if (path.endsWith("banners")) {
                JsonObject t = new JsonObject();
                t.add("en", obj("title", m.name, "description", "Pay at " + m.name, "cta_label", "Pay"));
                t.add("de", obj("title", m.name, "description", "Bezahlen bei " + m.name, "cta_label", "Bezahlen"));
                data.add(obj("id", "banner-" + m.id, "cta_url", base() + "/merchants/" + m.id, "translations", t));
            } else if (!path.startsWith("wallet/ai")) {
                data.add(obj("id", m.id, "merchant_name", m.name, "country_code", "at", "latitude", m.latitude, "longitude", m.longitude));
            } else if (!ref.has(m.id) || ref.get(m.id).getAsLong() < m.updatedAt) {
                JsonArray locations = new JsonArray();
                locations.add(obj("merchant_location_id", m.id, "latitude", m.latitude, "longitude", m.longitude, "is_deleted", false, "updated_at", m.updatedAt));
                data.add(obj("merchant_name", m.name, "country_code", "at", "locations", locations));
            }
        }
        return obj("data", data);
    }

    /** A QR code: an order's code pays it, a URL opens as a webview, anything else is an error. */
    private MockResponse qrCode(Wallet wallet, String qr) {
        if (qr == null) {
            return error(422, "qr_code_missing");
        }
        Order o = orders.get(qr);
        if (o != null && o.card.wallet == wallet) {
            return json(200, obj("action", "success", "title", o.merchant, "message", "Order " + o.orderId));
        }
        if (qr.startsWith("https://")) {
            return json(200, obj("action", "webview", "webview_url", qr, "title", "QR"));
        }
        return json(200, obj("action", "error", "error_code", "unknown_qr_code", "message", "Unknown QR code"));
    }

    private JsonObject orderJson(Order o) {
        JsonObject r = obj("order_id", o.orderId, "merchant_name", o.merchant, "state", o.state, "currency", "EUR");
        r.addProperty("amount", o.amount);
        return r;
    }

    /** The merchant's side: POST merchant/transaction registers (for the body's card_id and merchant_name), POST
     *  merchant/transaction/{id} reports its state. */
    private MockResponse merchantTransaction(String path, JsonObject body) {
        Matcher m = Pattern.compile("/merchant/transaction(?:/([^/]+))?").matcher(path);
        if (!m.matches()) {
            return error(404, "not_found");
        }
        if (m.group(1) == null) {
            String privatraId = str(body, "privatra_id");
            Wallet w = privatraId == null ? null : wallets.get(privatraId);
            Card card = w == null ? null : w.cards.get(String.valueOf(str(body, "card_id")));
            if (card == null) {
                return error(404, "card_not_found");
            }
            if (str(body, "merchant_name") == null) {
                return error(422, "merchant_name_missing");
            }
            String barcode = newBarcode(card);
            Order o = new Order(card, barcode, body.has("amount") ? body.get("amount").getAsInt() : 0, str(body, "merchant_name"));
            orders.put(o.code, o);
            return json(201, obj("checkin_code", o.code, "transaction_id", o.orderId, "acquirer_authorization_id", "A-" + o.orderId));
        }
        for (Order o : orders.values()) {
            if (o.orderId.equals(m.group(1))) {
                return json(200, obj("transaction_state", o.state.toLowerCase(Locale.ROOT)));
            }
        }
        return error(404, "transaction_not_found");
    }

    // ---- websocket: Phoenix channels v1 ({topic, event, payload, ref}) ---------------------------------------------

    private final class Channel extends WebSocketListener {
        private final Wallet wallet;

        Channel(Wallet wallet) {
            this.wallet = wallet;
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            String event = frame.get("event").getAsString();
            JsonObject payload = frame.has("payload") && frame.get("payload").isJsonObject() ? frame.getAsJsonObject("payload") : new JsonObject();
            wallet.received.add(frame);
            JsonObject status = obj("status", "ok");
            status.add("response", new JsonObject());
            // Every event also gets status ok when this socket has not joined the frame's topic,
            // unlike a Phoenix server, which answers such a message with status error and reason
            // "unmatched topic".
            switch (event) {
                case "phx_join":
                    // only the topic naming the caller's own wallet; pushes go out on it
                    if (("wallet:" + wallet.id).equals(frame.get("topic").getAsString())) {
                        wallet.sockets.put(socket, frame.get("topic").getAsString());
                    } else {
                        status = obj("status", "error");
                        status.add("response", obj("reason", "unauthorized"));
                    }
                    break;
                case "phx_leave":
                    wallet.sockets.remove(socket);
                    break;
                case "ack_notifications":
                    for (JsonElement id : payload.getAsJsonArray("notification_ids")) {
                        acks.put(id.getAsLong(), "ws");
                    }
                    break;
                case "signed_tx":
                    signedTx.put(payload.get("bc_tx_id").getAsString(), verifySignedTx(payload));
                    break;
                default:
                    // heartbeat and anything else: a plain ok reply
            }
            JsonObject reply = new JsonObject();
            reply.add("topic", frame.get("topic"));
            reply.addProperty("event", "phx_reply");
            reply.add("payload", status);
            reply.add("ref", frame.get("ref"));
            socket.send(reply.toString());
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            wallet.sockets.remove(socket);
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            wallet.sockets.remove(socket);
        }

        /** The signature is over "txId;txTime;merchant;total;currency;symbol" with the wallet's key. */
        private String verifySignedTx(JsonObject payload) {
            if (!"ok".equals(str(payload, "result"))) {
                return String.valueOf(str(payload, "code"));
            }
            JsonObject req = signatureRequests.get(str(payload, "bc_tx_id"));
            if (req == null) {
                return "unknown_tx";
            }
            try {
                String plain = str(req, "bc_tx_id") + ";" + req.get("bc_tx_time").getAsLong() + ";" + str(req, "merchant_name")
                        + ";" + req.get("total_amount").getAsInt() + ";" + str(req, "currency") + ";" + str(req, "currency_symbol");
                java.security.PublicKey key = wallet.client.certificate.getPublicKey();
                Signature s = Signature.getInstance(key instanceof ECPublicKey ? "SHA256withECDSA" : "SHA256withRSA");
                s.initVerify(key);
                s.update(plain.getBytes(StandardCharsets.UTF_8));
                return s.verify(Base64.getDecoder().decode(str(payload, "signature"))) ? "verified" : "bad_signature";
            } catch (Exception e) {
                return "bad_signature";
            }
        }
    }

    // ---- helpers --------------------------------------------------------------------------------------------------

    private String base() {
        return "https://" + host();
    }

    private String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(ca.keyPair().getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)))
                + "." + Base64.getEncoder().encodeToString(s.sign());
    }

    private static String date(long fromNowMs) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + fromNowMs));
    }

    private static JsonObject parseBody(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static MockResponse json(int code, JsonObject body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse kept(Map<String, JsonObject> data, String key) {
        JsonObject o = key == null ? null : data.get(key);
        return o == null ? error(404, "not_found") : json(200, o);
    }

    private static MockResponse error(int code, String errorCode) {
        JsonArray errors = new JsonArray();
        errors.add(obj("code", errorCode));
        JsonObject r = new JsonObject();
        r.add("errors", errors);
        return json(code, r);
    }

    /** By hand: java ... TokenBackend [port] [ca.pem] — serves until stopped; the engine's hosts must name 127.0.0.1:port. */
    public static void main(String[] args) throws Exception {
        TokenBackend backend = new TokenBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8443).start();
        File pem = new File(args.length > 1 ? args[1] : "token-backend-ca.pem");
        Files.write(pem.toPath(), backend.caPem().getBytes(StandardCharsets.US_ASCII));
        System.out.println("token backend stand-in on https://" + backend.host() + "/v1, CA in " + pem.getAbsolutePath());
        Thread.currentThread().join();
    }
}
