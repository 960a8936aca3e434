/*
 * Drives each wallet job end to end through the manager and checks its effect on both sides: the
 * result handed to the callback, the records the backend object keeps, the SDK state and the
 * device keystore. Most tests start from register() or walletWithCard() and then call one manager
 * method, passing into(box) as the callback and reading the outcome back with await(box). Jobs the
 * backend starts, such as a scan or a signature request, arrive asynchronously, so they are waited
 * for with waitFor on the payments map or on backend fields.
 */
package at.privatra.sdk.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import at.privatra.sdk.token.backend.TokenBackend;

import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/** The wallet's own jobs, each from BCTokenManager (as the SDK builds it) to the backend stand-in and back. */
public class TokenJobsTest extends TokenTestBase {
    /**
     * Keystore alias where the backend-signed certificate is expected after registration; the
     * reset test checks that the same alias is gone.
     */
    private static final String SIGNED_CERT = "at.privatra.sdk.token.BC_TOKEN_X-SIGNED";

    @Test
    public void registrationSignsTheCsrAndCreatesTheWallet() throws Exception {
        TokenBackend.Wallet wallet = register();

        assertEquals("host-user-1", wallet.client.hostUserId);
        assertNotNull(wallet.secret);
        // A KeyStore must be loaded before any lookup, and the Android keystore takes no stream,
        // hence load(null).
        KeyStore device = KeyStore.getInstance("AndroidKeyStore");
        device.load(null);
        // The certificate kept on the device must equal the one the backend recorded for this
        // client, which ties the stored entry to the signed CSR.
        assertEquals(wallet.client.certificate, device.getCertificate(SIGNED_CERT));
        assertEquals(BCSdkState.SDK_REGISTERED, ((BCTokenManagerImpl) manager).getState());
    }

    @Test
    public void unlockCountsWrongPinsAndResetsAtTheMaximum() throws Exception {
        register();
        manager.lock();
        // While locked, even the local card cache is refused, with the locked exception rather
        // than the not-allowed one thrown before registration.
        assertThrows(BCTokenSDKLockedException.class, manager::getOfflineCards);

        // Four wrong PINs (i runs 1 to 4) each raise the counter by one and still leave the wallet
        // unlockable, so the limit lies above four.
        for (int i = 1; i < 5; i++) {
            assertEquals(Boolean.FALSE, unlock("9999"));
            assertEquals(i, manager.getNumOfFailedUnlocks());
        }
        // A correct PIN clears the counter; the unasserted getOfflineCards call below would throw
        // if the wallet were still locked.
        assertEquals(Boolean.TRUE, unlock("1234"));
        assertEquals(0, manager.getNumOfFailedUnlocks());
        manager.getOfflineCards();

        manager.lock();
        // Five wrong PINs in a row reach the limit: the SDK falls back to SDK_NEW and reports a
        // reset with true, unlike the false seen after a plain reset().
        for (int i = 0; i < 5; i++) {
            assertEquals(Boolean.FALSE, unlock("0000"));
        }
        assertEquals(BCSdkState.SDK_NEW, ((BCTokenManagerImpl) manager).getState());
        assertEquals(List.of("onReset:true"), resets);
    }

    /**
     * Wraps unlockWithPin so each test line reads the callback's result directly, Boolean.TRUE for
     * a right PIN and Boolean.FALSE for a wrong one.
     */
    private Object unlock(String pin) throws Exception {
        AtomicReference<Object> box = new AtomicReference<>();
        manager.unlockWithPin(pin.getBytes(), false, into(box));
        return await(box);
    }

    @Test
    public void changedPinOpensTheWalletAndKeepsItsServerSecret() throws Exception {
        TokenBackend.Card card = walletWithCard();
        String before = card.wallet.secret;

        AtomicReference<Object> box = new AtomicReference<>();
        // Old PIN first, new PIN second; the change also replaces the wallet's secret held by the
        // backend.
        manager.changePin(PIN, "5678".getBytes(), false, into(box));
        assertEquals(Boolean.TRUE, await(box));
        assertNotEquals(before, card.wallet.secret);

        // After relocking, only the new PIN opens the wallet, and an online barcode can still be
        // fetched, so the backend accepts the replaced secret.
        manager.lock();
        assertEquals(Boolean.FALSE, unlock("1234"));
        assertEquals(Boolean.TRUE, unlock("5678"));
        onlineBarcode(card);
    }

    @Test
    public void cardListReplacesTheCacheAndGivesTheCardUrls() throws Exception {
        TokenBackend.Wallet wallet = register();
        TokenBackend.Card giro = backend.addCard(wallet, "Giro");
        // cards() refreshes from the backend, and the first card it returns must be the one just
        // added.
        assertEquals(giro.id, cards().get(0).getId());

        // Removing Giro directly on the backend and adding Credit shows that a refresh replaces
        // the cache rather than merging into it: exactly one cached card, Credit.
        wallet.cards.remove(giro.id);
        TokenBackend.Card credit = backend.addCard(wallet, "Credit");
        assertEquals(credit.id, cards().get(0).getId());
        List<BCCard> cached = manager.getOfflineCards();
        assertEquals(1, cached.size());
        assertEquals(credit.reference, cached.get(0).getReference());

        AtomicReference<Object> url = new AtomicReference<>();
        manager.getNewCardUrl(into(url));
        assertEquals("https://" + backend.host() + "/onboard/" + wallet.id, await(url));
        AtomicReference<Object> portal = new AtomicReference<>();
        manager.requestPortalUrlForCard(credit.reference, "app://back", BCPortalDeepLink.LIMITS, into(portal));
        // The URL serves as the failure message; portal.get() rereads the value await already
        // returned.
        assertTrue((String) await(portal), ((String) portal.get()).contains("/portal/limits/" + credit.id));
    }

    @Test
    public void offlineBarcodesArePoppedOnceAndBurnedAsUsedTokens() throws Exception {
        TokenBackend.Card card = walletWithCard();
        BCBarcode online = onlineBarcode(card);
        // Fetching an online barcode maps its long code to this card on the backend and leaves the
        // card with five offline codes.
        assertEquals(card, backend.barcodes.get(online.getOnlineLongCode()));
        assertEquals(5, card.offline.size());

        // Each pop hands out a different code, and the first is one of the card's offline codes as
        // the backend holds them.
        String first = manager.requestOfflineBarcodeForCard(card.reference);
        String second = manager.requestOfflineBarcodeForCard(card.reference);
        assertTrue(card.offline.contains(first));
        assertNotEquals(first, second);

        // a session for the first (shown) barcode sends the second as used: the backend burns it and tops up
        AtomicReference<Object> box = new AtomicReference<>();
        manager.requestOnlineBarcodeForCard(card.reference, first, into(box));
        await(box);
        // The second code is gone from both the card's offline set and the backend's barcode map,
        // and the set is back at five, so it was burned and replaced.
        assertFalse(card.offline.contains(second));
        assertFalse(backend.barcodes.containsKey(second));
        assertEquals(5, card.offline.size());
    }

    @Test
    public void refreshForAPaidCodeReturnsTheNewBarcodeAndSignsForIt() throws Exception {
        TokenBackend.Card card = walletWithCard();
        onlineBarcode(card);
        String used = manager.requestOfflineBarcodeForCard(card.reference);
        // Scanning the popped code for 300 leads to a pushed payment request; its id sits at index
        // 1 of the recorded arguments and is approved with no tip.
        backend.scan(used, 300, "Kiosk");
        waitFor("the payment request", () -> payments.containsKey("onRequestPaymentConfirmation"));
        AtomicReference<Object> paid = new AtomicReference<>();
        manager.approvePayment((Long) payments.get("onRequestPaymentConfirmation")[1], used, 0, into(paid));
        assertEquals(Boolean.TRUE, await(paid));

        AtomicReference<Object> box = new AtomicReference<>();
        // Refreshing with the now paid code must give a new long code, mapped to the same card.
        manager.requestOnlineBarcodeForCard(card.reference, used, into(box));
        String fresh = ((BCBarcode) await(box)).getOnlineLongCode();
        assertNotEquals(used, fresh);
        assertEquals(card, backend.barcodes.get(fresh));
        // The backend then asks the wallet to sign for the fresh code and stores verified under
        // that transaction id.
        String txId = backend.requestSignature(fresh, 730, "Vending");
        waitFor("signed_tx", () -> backend.signedTx.containsKey(txId));
        assertEquals("verified", backend.signedTx.get(txId));
    }

    @Test
    public void offlineCodesShownBeforeARefreshAreNotHandedOutAgain() throws Exception {
        TokenBackend.Card card = walletWithCard();
        onlineBarcode(card);
        // Collects one offline code and the long code of a fresh online barcode, so a refresh sits
        // between the two.
        java.util.Set<String> shown = new java.util.HashSet<>(List.of(manager.requestOfflineBarcodeForCard(card.reference),
                onlineBarcode(card).getOnlineLongCode()));
        // Set.add returns false for a repeat, so each of the next five offline codes, as many as a
        // card holds, must differ from everything shown so far.
        for (int i = 0; i < 5; i++) {
            assertTrue(shown.add(manager.requestOfflineBarcodeForCard(card.reference)));
        }
    }

    @Test
    public void resetDeletesTheWalletAndClearsTheStore() throws Exception {
        walletWithCard();

        // reset() reports asynchronously, hence the wait; false marks a reset the app asked for,
        // as against true after too many wrong PINs.
        manager.reset();
        waitFor("the reset", () -> !resets.isEmpty());
        assertEquals(List.of("onReset:false"), resets);
        // The backend wallet is deleted, and in SDK_NEW the cache is refused as not allowed rather
        // than locked.
        assertTrue(backend.wallets.isEmpty());
        assertEquals(BCSdkState.SDK_NEW, ((BCTokenManagerImpl) manager).getState());
        assertThrows(BCTokenNotAllowedException.class, manager::getOfflineCards);
        KeyStore device = KeyStore.getInstance("AndroidKeyStore");
        device.load(null);
        // The signed certificate alias is removed from the device keystore, and registering again
        // afterwards must succeed.
        assertFalse(device.containsAlias(SIGNED_CERT));
        register();
    }

    @Test
    public void walletContentComesFromTheBackend() throws Exception {
        TokenBackend.Wallet wallet = walletWithCard().wallet;
        backend.addMerchant("Corner Bakery", 48.21, 16.37);

        AtomicReference<Object> tutorial = new AtomicReference<>();
        manager.requestTutorial(into(tutorial));
        // The tutorial's first page title counts the wallet's cards, one here.
        assertEquals("Pay with 1 card(s)", ((BCTutorial) await(tutorial)).getPages().get(0).getTitle());
        AtomicReference<Object> menus = new AtomicReference<>();
        manager.requestCardMenus(into(menus));
        assertNotNull(await(menus));
        AtomicReference<Object> suggestions = new AtomicReference<>();
        manager.requestMerchantSuggestions(into(suggestions));
        assertEquals("Corner Bakery", ((List<BCMerchantSuggestion>) await(suggestions)).get(0).getMerchantName());
        AtomicReference<Object> discover = new AtomicReference<>();
        manager.requestDiscoverViewUrl(into(discover));
        // The discover URL carries the wallet id as its query parameter.
        assertTrue(((String) await(discover)).endsWith("vas_webview/discover?wallet=" + wallet.id));
    }

    @Test
    public void legalIsSyncedAndAcceptedUntilANewVersion() throws Exception {
        register();
        String meta = "https://" + backend.host() + "/legal/meta.json";
        // The provider fetches legal metadata from the backend and parses it with BCLegal's own
        // JSON mapping.
        manager.setCustomLegalProvider(new BCCustomLegalProvider() {
            @Override public String getLegalUrl() { return meta; }
            @Override public BCLegal mapLegalUrlResponse(String response) throws org.json.JSONException { return BCLegal.Companion.fromJson(response); }
        }, "PRIVATRA");
        BCTokenManagerImpl impl = (BCTokenManagerImpl) manager;

        // A sync stores the fetched version as pending in the manager, and accepting clears it to
        // null.
        assertEquals(1, syncLegal().getVersion());
        assertEquals(1, impl.getLegal().getVersion());
        manager.acceptLegalTerms();
        assertEquals(null, impl.getLegal());

        // Raising the backend's version to 2 makes the next sync store a pending document again,
        // so acceptance holds only until the version changes.
        backend.legalVersion = "2";
        assertEquals(2, syncLegal().getVersion());
        assertEquals(2, impl.getLegal().getVersion());
    }

    private BCLegal syncLegal() throws Exception {
        AtomicReference<Object> box = new AtomicReference<>();
        manager.syncLegal(into(box));
        return await(box);
    }

    @Test
    public void nfcIsOnboardedAndRemovedForACard() throws Exception {
        TokenBackend.Card card = walletWithCard();

        AtomicReference<Object> onboarding = new AtomicReference<>();
        // Onboarding answers with the card's id and an activation token and sets the backend's nfc
        // flag for the card; removal answers true and clears it.
        manager.requestNfcOnboarding(card.reference, into(onboarding));
        BCNfcOnboardingResponse response = await(onboarding);
        assertEquals(card.id, response.getCardId());
        assertNotNull(response.getActivationToken());
        assertTrue(card.nfc);
        AtomicReference<Object> removed = new AtomicReference<>();
        manager.requestRemoveNfc(card.reference, into(removed));
        assertEquals(Boolean.TRUE, await(removed));
        assertFalse(card.nfc);
    }

    @Test
    public void merchantTransactionIsRegisteredAndFollowed() throws Exception {
        TokenBackend.Card card = walletWithCard();
        String merchant = "https://" + backend.host() + "/merchant";
        // The QR info fetched below must echo merchant_name and amount from this order back as
        // JSON.
        java.util.LinkedHashMap<String, Object> order = new java.util.LinkedHashMap<>();
        order.put("amount", 2500);
        order.put("merchant_name", "Shop");
        order.put("card_id", card.id);

        AtomicReference<Object> registered = new AtomicReference<>();
        manager.requestMerchantTransaction(merchant, order, "PRIVATRA", into(registered));
        // The triple's first value is the transaction id used for the status query, the second the
        // QR code id used for the info.
        kotlin.Triple<String, String, String> ids = await(registered);
        AtomicReference<Object> info = new AtomicReference<>();
        manager.requestQrCodeInfo(ids.getSecond(), into(info));
        String json = await(info);
        assertTrue(json, json.contains("\"merchant_name\":\"Shop\"") && json.contains("\"amount\":2500"));
        AtomicReference<Object> status = new AtomicReference<>();
        manager.requestMerchantTransactionStatus(merchant, ids.getFirst(), "PRIVATRA", into(status));
        // With no payment made in between, the status is PENDING.
        assertEquals(BCMerchantTransactionStatus.PENDING, await(status));
    }
}
