package at.privatra.sdk.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import at.privatra.sdk.token.backend.TokenBackend;
import at.privatra.sdk.token.libraries.com.sjl.util.Foreground;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The state guards the jobs rest on, a refused request ending in the callback's error path, and the lock when the app
 * goes to the background.
 */
public class TokenRulesTest extends TokenTestBase {

    @Test
    public void callsBeforeRegistrationAndShortPinsAreRefused() throws Exception {
        AtomicReference<Object> box = new AtomicReference<>();
        assertThrows(BCTokenNotAllowedException.class, () -> manager.getCards(into(box)));
        assertThrows(BCTokenNotAllowedException.class, () -> manager.unlockWithPin(PIN, false, into(box)));
        assertThrows(BCTokenNotAllowedException.class, () -> manager.requestOfflineBarcodeForCard("card"));
        assertThrows(BCTokenNotAllowedException.class, () -> manager.approvePayment(1L, "code", 0, into(box)));
        assertThrows(BCTokenInvalidPinLengthException.class, () -> manager.setupPin("123".getBytes(), "PRIVATRA", false, into(box)));
        assertTrue(backend.clients.isEmpty());

        register();
        assertThrows(BCTokenNotAllowedException.class, () -> manager.setupPin(PIN, "PRIVATRA", false, into(box)));
    }

    @Test
    public void refusedRequestsEndInTheCallbacksError() throws Exception {
        TokenBackend.Card card = walletWithCard();

        AtomicReference<Object> dms = new AtomicReference<>();
        manager.confirmDMSRequest("unknown", "req-unknown", into(dms));
        assertEquals(BCTokenInternalException.class, failure(dms).getClass());

        card.wallet.client.jwt = "issued-to-another";
        AtomicReference<Object> cards = new AtomicReference<>();
        manager.getCards(into(cards));
        assertEquals(BCTokenInternalException.class, failure(cards).getClass());
        assertEquals(card.reference, manager.getOfflineCards().get(0).getReference());
    }

    @Test
    public void failedRegistrationLeavesTheSdkNew() throws Exception {
        backend.close();
        AtomicReference<Object> box = new AtomicReference<>();
        manager.setupPin(PIN, "PRIVATRA", false, into(box));
        assertEquals(BCTokenInternalException.class, failure(box).getClass());
        assertEquals(BCSdkState.SDK_NEW, ((BCTokenManagerImpl) manager).getState());
    }

    @Test
    public void withoutNetworkOnlyLocalJobsRunAndResetStaysLocal() throws Exception {
        TokenBackend.Card card = walletWithCard();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);

        AtomicReference<Object> box = new AtomicReference<>();
        assertThrows(BCTokenNoNetworkException.class, () -> manager.requestPortalUrlForCard(card.reference, "app://back", BCPortalDeepLink.LIMITS, into(box)));
        manager.requestOnlineBarcodeForCard(card.reference, null, into(box));
        assertEquals(BCTokenNoNetworkException.class, failure(box).getClass());

        manager.reset();
        assertEquals(java.util.List.of("onReset:false"), resets);
        assertEquals(BCSdkState.SDK_NEW, ((BCTokenManagerImpl) manager).getState());
        assertEquals(1, backend.wallets.size());
    }

    @Test
    public void engineLocksWhenTheLastStartedActivityStops() throws Exception {
        register();
        assertTrue(manager.isUnlocked());
        // the process-wide tracker the engine listens to; two screens of the same activity class, as a task can hold
        Foreground foreground = Foreground.get(RuntimeEnvironment.getApplication());
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        foreground.onActivityStarted(first);
        foreground.onActivityStarted(second);

        foreground.onActivityStopped(first);
        assertTrue(manager.isUnlocked());
        foreground.onActivityStopped(second);
        assertFalse(manager.isUnlocked());
    }
}
