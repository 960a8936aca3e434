package at.privatra.sdk.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import at.privatra.sdk.token.backend.TokenBackend;
import at.privatra.sdk.token.keystore.AndroidKeyStoreProvider;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Each token job from BCTokenManager (as the SDK builds it) to the backend stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class TokenJobsTest {
    private static final byte[] PIN = "1234".getBytes();

    private TokenBackend backend;
    private BCTokenManager manager;

    @Before
    public void startDeviceAndBackend() throws Exception {
        AndroidKeyStoreProvider.install();
        // the hosts in token_strings.xml name 127.0.0.1:8443; the JVM trusts the stand-in's CA
        backend = new TokenBackend(8443).start();
        File trust = backend.writeTrustStore(File.createTempFile("token-ca", ".jks"));
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        manager = BCTokenManager.Companion.create();
        manager.init(RuntimeEnvironment.getApplication(), BCTokenManager.Environment.SANDBOX, new BCTokenManager.BCTokenResetCallback() {
            @Override public void onReset(boolean dueToSecurity) { }
            @Override public void onResetInvalidKeystore() { }
            @Override public void onError(BCTokenException error) { }
        }, BCRandomMode.URANDOM, BCDomain.BCE, null, false, false);
    }

    @After
    public void stopBackend() throws Exception {
        manager.lock();
        backend.close();
    }

    /** Runs the main looper until the callback has answered (a BCTokenException or a result). */
    static <T> T await(AtomicReference<Object> box) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (box.get() == null && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (box.get() instanceof Exception) {
            throw (Exception) box.get();
        }
        assertNotNull("no answer", box.get());
        @SuppressWarnings("unchecked") T t = (T) box.get();
        return t;
    }

    static <T> BCTokenManager.BCTokenResultCallback<T> into(AtomicReference<Object> box) {
        return new BCTokenManager.BCTokenResultCallback<T>() {
            @Override public void onResult(T result) { box.set(result == null ? "null" : result); }
            @Override public void onError(BCTokenException error) { box.set(error); }
        };
    }

    private TokenBackend.Wallet register() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        manager.setupPin(PIN, "PRIVATRA", "host-user-1", false, into(done));
        assertEquals(Boolean.TRUE, await(done));
        return backend.wallets.values().iterator().next();
    }

    @Test
    public void registrationSignsTheCsrAndCreatesTheWallet() throws Exception {
        TokenBackend.Wallet wallet = register();

        assertEquals("host-user-1", wallet.client.hostUserId);
        assertNotNull(wallet.secret);
        java.security.KeyStore device = java.security.KeyStore.getInstance("AndroidKeyStore");
        device.load(null);
        assertEquals(wallet.client.certificate, device.getCertificate("at.privatra.sdk.token.BC_TOKEN_X-SIGNED"));
    }
}
