/*
 * Gives each token test a freshly started TokenBackend and a BCTokenManager initialised against
 * it, and records every reset and payment callback the manager makes. startDeviceAndBackend first
 * clears the process-wide preferences singleton. It then starts the backend on port 8443 once that
 * port is free, and points the JVM trust store at the backend's certificate before the manager is
 * created and initialised. Engine calls answer through callbacks, so into writes the answer into
 * an AtomicReference, and await or failure run the main looper until that answer is set. register,
 * cards, walletWithCard and onlineBarcode chain these steps, so a test can start from a registered
 * wallet, a fetched card or a barcode. stopBackend locks the manager before it closes the backend.
 */
package at.privatra.sdk.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import at.privatra.sdk.token.backend.TokenBackend;
import at.privatra.sdk.token.keystore.AndroidKeyStoreProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Shared setup: the device key store, the backend stand-in the hosts name (127.0.0.1:8443), and BCTokenManager as the SDK builds it. */
@RunWith(RobolectricTestRunner.class)
public abstract class TokenTestBase {
    /**
     * The PIN every test registers with, in the byte form that setupPin takes.
     */
    static final byte[] PIN = "1234".getBytes();

    TokenBackend backend;
    BCTokenManager manager;
    /** the reset callback's calls: "onReset:<dueToSecurity>" … */
    final List<String> resets = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** the payment callback's last call per method name: its arguments */
    final Map<String, Object[]> payments = new ConcurrentHashMap<>();

    @Before
    public void startDeviceAndBackend() throws Exception {
        backend = deviceAndBackend();
        manager = BCTokenManager.Companion.create();
        // Each reset callback is kept as a string in call order, so a test can assert the exact
        // sequence; for example, a reset due to security is recorded as onReset:true.
        manager.init(RuntimeEnvironment.getApplication(), BCTokenManager.Environment.SANDBOX, new BCTokenManager.BCTokenResetCallback() {
            @Override public void onReset(boolean dueToSecurity) { resets.add("onReset:" + dueToSecurity); }
            @Override public void onResetInvalidKeystore() { resets.add("onResetInvalidKeystore"); }
            @Override public void onError(BCTokenException error) { resets.add("onError"); }
        }, BCRandomMode.URANDOM, BCDomain.BCE, null, false, false);
        // A dynamic proxy implements every BCTokenPaymentCallback method at once: each call stores
        // its arguments under the method's name, replacing any earlier call of that method, and
        // returns null.
        manager.setPaymentCallback((BCTokenPaymentCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {BCTokenPaymentCallback.class}, (proxy, method, args) -> {
                    // The proxy gets null args for a method without parameters; it is stored as an
                    // empty array, so a lookup finds either nothing or an array.
                    payments.put(method.getName(), args == null ? new Object[0] : args);
                    return null;
                }));
    }

    @After
    public void stopBackend() throws Exception {
        // manager is still null when creating or initialising it threw in setUp, and lock is then
        // skipped.
        if (manager != null) {
            manager.lock();
        }
        backend.close();
    }

    /** A new process's device key store and preferences, and the backend stand-in trusted as the hosts' server (also for the SDK's tests). */
    public static TokenBackend deviceAndBackend() throws Exception {
        AndroidKeyStoreProvider.install();
        // a new process: the preferences manager is a process-wide singleton
        java.lang.reflect.Field store = TokenPreferencesManager.class.getDeclaredField("instance");
        store.setAccessible(true);
        // A static field takes null as its target, so this clears the singleton and the next use
        // builds a fresh manager with no preferences from an earlier test in this JVM.
        store.set(null, null);
        TokenBackend backend = startBackend();
        File trust = backend.writeTrustStore(File.createTempFile("token-ca", ".jks"));
        // The default SSL context reads these properties when it is first built, so they must be
        // set before the engine makes its first HTTPS call; after that, the backend's certificate
        // is accepted.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        return backend;
    }

    /** The hosts name one port, and test classes run side by side: wait for it to be free. */
    private static TokenBackend startBackend() throws Exception {
        // The deadline is 300000 ms, five minutes, because another test class may hold the port
        // for a whole test run.
        long end = System.currentTimeMillis() + 300000;
        while (true) {
            try {
                // Only a BindException, thrown while another backend still holds 8443, is retried;
                // any other failure propagates at once.
                return new TokenBackend(8443).start();
            } catch (java.net.BindException busy) {
                // The assertion fails the test once the deadline has passed; until then the bind
                // is retried every 200 ms.
                assertTrue("port 8443 stays taken", System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // The deadline is 20000 ms, and the condition is checked before every idle, so a condition
        // that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idle() runs every task already queued on Robolectric's paused main looper; the 10 ms
            // sleep leaves time for background threads to post more.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the callback has answered; an error answer is thrown. */
    static <T> T await(AtomicReference<Object> box) throws Exception {
        waitFor("the callback", () -> box.get() != null);
        // An error answer is stored as the exception itself and rethrown here, so the test fails
        // with the engine's error rather than a ClassCastException.
        if (box.get() instanceof Exception) {
            throw (Exception) box.get();
        }
        // The cast is unchecked: T is whatever the caller assigns the result to, so a wrong type
        // fails only where the value is used, and a null result arrives here as the string "null".
        @SuppressWarnings("unchecked") T t = (T) box.get();
        return t;
    }

    static <T> BCTokenManager.BCTokenResultCallback<T> into(AtomicReference<Object> box) {
        return new BCTokenManager.BCTokenResultCallback<T>() {
            // await waits for a non-null value, so a null result is stored as the string "null";
            // otherwise the wait for it would time out.
            @Override public void onResult(T result) { box.set(result == null ? "null" : result); }
            @Override public void onError(BCTokenException error) { box.set(error); }
        };
    }

    /** The error a call's callback got. */
    static BCTokenException failure(AtomicReference<Object> box) throws Exception {
        // This is the same wait as await, but a success answer fails the assertion, and the
        // message names the value received.
        waitFor("the callback", () -> box.get() != null);
        assertTrue("expected an error, got " + box.get(), box.get() instanceof BCTokenException);
        return (BCTokenException) box.get();
    }

    TokenBackend.Wallet register() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        manager.setupPin(PIN, "PRIVATRA", "host-user-1", false, into(done));
        assertEquals(Boolean.TRUE, await(done));
        // Each test starts a new backend, so the first wallet it holds is the one this setupPin
        // just registered.
        return backend.wallets.values().iterator().next();
    }

    List<BCCard> cards() throws Exception {
        AtomicReference<Object> box = new AtomicReference<>();
        manager.getCards(into(box));
        return await(box);
    }

    /** A registered wallet with one card the engine has fetched, and its socket joined. */
    TokenBackend.Card walletWithCard() throws Exception {
        TokenBackend.Wallet wallet = register();
        // The card exists only on the backend until cards() makes the engine fetch it; the size
        // check of 1 proves that fetch saw it.
        TokenBackend.Card card = backend.addCard(wallet, "Giro");
        assertEquals(1, cards().size());
        // The socket join completes asynchronously after the fetch, so it is awaited separately
        // with the looper running.
        waitFor("the socket join", () -> !wallet.sockets.isEmpty());
        return card;
    }

    BCBarcode onlineBarcode(TokenBackend.Card card) throws Exception {
        AtomicReference<Object> box = new AtomicReference<>();
        manager.requestOnlineBarcodeForCard(card.reference, null, into(box));
        BCBarcode barcode = await(box);
        assertNotNull(barcode);
        return barcode;
    }
}
