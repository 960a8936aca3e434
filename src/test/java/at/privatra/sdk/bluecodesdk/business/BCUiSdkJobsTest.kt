/*
 * Drives BCUiSdk's public calls end to end under Robolectric. Each test gets a fresh TokenBackend
 * from TokenTestBase.deviceAndBackend and a fresh SdkScreen, and most tests mount the main page so
 * that the SDK's calls to it are recorded. Suspend calls go through job, which runs them on the
 * main dispatcher and pumps the screen until they finish, so their results and thrown errors come
 * back on the test thread. Assertions read both sides: the backend's wallets, cards, orders and
 * telemetry, and the call names and data the page got through screen.calls and screen.dataOf. The
 * backend is closed after every test.
 */
package at.privatra.sdk.bluecodesdk.business

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.privatra.sdk.bluecodesdk.SdkScreen
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiAction
import at.privatra.sdk.bluecodesdk.public_.models.BCUiActions
import at.privatra.sdk.bluecodesdk.public_.models.BCUiCommonTheme
import at.privatra.sdk.bluecodesdk.public_.models.BCUiCustomTheme
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRenderType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRendererCustomContentType
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPaymentSuccessful
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnUnlockFailed
import at.privatra.sdk.bluecodesdk.public_.models.toBCUiEvent
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import at.privatra.sdk.token.BCMerchantTransactionStatus
import at.privatra.sdk.token.TokenTestBase
import at.privatra.sdk.token.backend.TokenBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

/** Each BCUiSdk job from the public API through the SDK's classes and the token engine to the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BCUiSdkJobsTest {
    /**
     * Set up again before every test, so registered() can expect exactly one wallet in it.
     */
    private lateinit var backend: TokenBackend
    private lateinit var screen: SdkScreen

    @Before
    fun start() {
        backend = TokenTestBase.deviceAndBackend()
        screen = SdkScreen()
    }

    @After
    fun stop() = backend.close()

    /** Runs a suspending job as a host does from its main scope, idling until it answers. */
    private fun <T> job(block: suspend () -> T): T {
        // runCatching inside async keeps a failure as a value instead of cancelling the deferred,
        // so getOrThrow rethrows it to the caller; the card request test relies on this to see the
        // failure with no wallet.
        val result = CoroutineScope(Dispatchers.Main).async { runCatching { block() } }
        // The main dispatcher only runs while the looper is pumped, so the screen is idled until
        // the deferred completes; otherwise getCompleted would throw on an unfinished job.
        screen.until { result.isCompleted }
        return result.getCompleted().getOrThrow()
    }

    /**
     * Registers with PIN 1234 and returns the single wallet the backend then holds; the unlock
     * checks below use the same 1234.
     */
    private fun registered(): TokenBackend.Wallet {
        assertTrue(job { BCUiSdk.setupPin("1234") })
        return backend.wallets.values.single()
    }

    @Test
    fun stateQueriesFollowTheWallet() {
        assertFalse(BCUiSdk.isSdkRegistered())
        assertEquals("", BCUiSdk.privatraId()) // no wallet: the read fails and reads as no id
        val wallet = registered()
        assertTrue(BCUiSdk.isSdkRegistered())
        assertTrue(BCUiSdk.isSdkUnlocked())
        assertEquals(wallet.id, BCUiSdk.privatraId())
        // A new wallet has no cards, so the answer turns true only after backend.addCard gives it
        // one.
        assertFalse(job { BCUiSdk.hasOnboardedCards() })
        backend.addCard(wallet, "Giro")
        assertTrue(job { BCUiSdk.hasOnboardedCards() })
    }

    @Test
    fun pinSetupUnlockAndLockReachThePage() {
        screen.mountMain()
        // A null PIN returns false and creates no wallet on the backend.
        assertFalse(job { BCUiSdk.setupPin(null) })
        assertTrue(backend.wallets.isEmpty())
        registered()
        assertTrue("setupPinComplete" in screen.calls())

        // After lock, both the SDK's own query and the setSdkUnlocked data sent to the page read
        // false.
        assertTrue(job { BCUiSdk.lock() })
        assertFalse(BCUiSdk.isSdkUnlocked())
        assertEquals(false, screen.dataOf("setSdkUnlocked"))

        // A wrong PIN returns false, leaves unlockFailed as the page's last call and keeps the SDK
        // locked; the right PIN then succeeds and reports unlockSuccessful.
        assertFalse(job { BCUiSdk.unlock("0000") })
        assertEquals("unlockFailed", screen.calls().last())
        assertFalse(BCUiSdk.isSdkUnlocked())
        assertTrue(job { BCUiSdk.unlock("1234") })
        assertEquals("unlockSuccessful", screen.calls().last())
        assertTrue(BCUiSdk.isSdkUnlocked())
    }

    @Test
    fun cardRequestAndLoyaltyClaimTokens() {
        assertTrue(runCatching { job { BCUiSdk.requestCardRequestToken() } }.isFailure) // no wallet yet
        registered()
        val cardRequest = job { BCUiSdk.requestCardRequestToken() }
        val claim = job { BCUiSdk.requestLoyaltyClaimToken() }
        assertTrue(cardRequest.isNotEmpty() && claim.isNotEmpty())
        // Both tokens come from the same wallet yet must differ.
        assertNotEquals(cardRequest, claim)
    }

    @Test
    fun merchantTransactionIsAnnouncedToThePageAndPolledToItsEnd() {
        screen.mountMain()
        val wallet = registered()
        val card = backend.addCard(wallet, "Giro")
        // The merchant address for this test is /merchant on the backend's own host; the first
        // attempt below uses /shop instead.
        val merchant = "https://${backend.host()}/merchant"
        // CopyOnWriteArrayList lets the callbacks append while screen.until and the assertions
        // read the lists.
        val updates = CopyOnWriteArrayList<Any?>()
        val errors = CopyOnWriteArrayList<Exception>()
        // The arguments are the scheme, the address, the request data, then callbacks for
        // registration, status updates with their data, and errors.
        BCUiSdk.initialiseMerchantTransaction("shop", "https://${backend.host()}/shop", linkedMapOf("amount" to 1), { updates += "registered" }, { s, _ -> updates += s }) { errors += it }
        screen.until { errors.isNotEmpty() } // not the merchant's address: an error, nothing registered
        assertTrue(updates.isEmpty())

        // The returned job is awaited at the end, once the backend's order reaches its end state.
        val job = BCUiSdk.initialiseMerchantTransaction("shop", merchant, linkedMapOf("amount" to 2500, "merchant_name" to "Shop", "card_id" to card.id),
            { updates += "registered" }, { s, d -> updates += s; updates += d }) { errors += it }
        // Stops at the first PENDING status, or early if a second error arrives so that the count
        // check below reports it.
        screen.until { BCMerchantTransactionStatus.PENDING in updates || errors.size > 1 }
        // errors.toString() is the failure message, so an unexpected error is shown with its text.
        assertEquals(errors.toString(), 1, errors.size)
        assertEquals("registered", updates.first())
        val order = backend.orders.values.single()
        // The page gets a deep link built from the scheme shop and the code of the single order
        // the backend created.
        assertEquals("shop://payment-request?code=${order.code}", JSONObject(screen.dataOf("setDeepLink").toString()).getString("url"))
        // Changing the order's state on the backend is what the polling picks up; the job
        // completes only after it has seen this end state.
        order.state = "APPROVED"
        screen.until { job.isCompleted }
        // Each status update appends the status and then its data, so the final status sits second
        // from the end.
        assertEquals(BCMerchantTransactionStatus.APPROVED, updates[updates.size - 2])
        assertEquals(1, errors.size)
    }

    @Test
    fun resetDropsTheWalletAndTellsTheBackendAndThePage() {
        screen.mountMain()
        registered()
        // reset is not suspending; the wallet removal, the telemetry and the page call are waited
        // for below.
        BCUiSdk.reset()
        // Waits for both the page's resetPrivatraSuccessful call and a willResetPrivatra entry in
        // the backend's telemetry.
        screen.until { "resetPrivatraSuccessful" in screen.calls() && backend.telemetry.any { "willResetPrivatra" in it.toString() } }
        assertFalse(BCUiSdk.isSdkRegistered())
        // After reset the host config sent to the page reports the newSdk state.
        assertEquals("newSdk", JSONObject(screen.dataOf("setSdkHostConfig").toString()).getString("sdkState"))
        assertEquals("", BCUiSdk.privatraId())
        assertFalse(job { BCUiSdk.unlock("1234") }) // no wallet left to unlock
    }

    @Test
    fun providersThemeDarkModeAndRendererReachThePageAsConfig() {
        // Everything here is set before mountMain, so the SDK must keep these values and send them
        // with the page's start-up calls.
        BCUiSdk.setCustomLayoutProvider(object : BCUiCustomLayoutProvider {
            override val customHeader: Fragment = Fragment()
            override val customFooter: Fragment? = null
        })
        BCUiSdk.setCustomTheme(BCUiCustomTheme(BCUiCommonTheme(fullRoundedButtons = true), null, null))
        BCUiSdk.setRenderType(BCUiRenderType.QR_CODE)
        BCUiSdk.setRendererCustomContent(BCUiRendererCustomContentType.SUFFIX, "Thank you")
        BCUiSdk.setRendererTabConfig(isClassicTabEnabled = false, isSuggestionTabEnabled = true)
        BCUiSdk.setPinHandlingMode(BCUiPinHandlingMode.PINVERIFIEDBYAPP)
        BCUiSdk.setVibrate(false)
        BCUiSdk.setMerchantSuggestionThemeJSON("""{"accent":"#123456"}""")
        screen.mountMain()

        // The header fragment and the null footer reach the page only as presence flags.
        assertEquals(JSONObject("""{"hasHeader":true,"hasFooter":false}""").toString(), JSONObject(screen.dataOf("setCustomLayoutProvider").toString()).toString())
        assertTrue(JSONObject(screen.dataOf("setCustomTheme").toString()).toString().contains("\"fullRoundedButtons\":true"))
        // QR_CODE reaches the page as the string qrCode.
        assertEquals("qrCode", JSONObject(screen.dataOf("setPrivatraRenderer").toString()).getString("renderType"))
        assertEquals("#123456", JSONObject(screen.dataOf("setCustomMerchantSuggestionTheme").toString()).getString("accent"))
        assertEquals("Thank you", JSONObject(screen.dataOf("setPrivatraRendererCustomContent").toString()).getString("content"))
        var config = JSONObject(screen.dataOf("setSdkHostConfig").toString())
        // PINVERIFIEDBYAPP appears as mode managedByApp in the host config, next to the vibration
        // and tab flags.
        assertEquals("managedByApp", config.getString("mode"))
        assertFalse(config.getBoolean("isVibrationEnabled"))
        assertFalse(config.getBoolean("isClassicTabEnabled"))
        assertTrue(config.getBoolean("isSuggestionTabEnabled"))

        // The config is read straight after setDarkModeEnabled, while the null theme below is read
        // only after screen.idle.
        BCUiSdk.setDarkModeEnabled(true)
        config = JSONObject(screen.dataOf("setSdkHostConfig").toString())
        assertTrue(config.getBoolean("isDarkThemeEnabled"))
        BCUiSdk.setCustomTheme(null)
        screen.idle()
        assertEquals("{}", screen.dataOf("setCustomTheme").toString()) // no theme: an empty one
    }

    @Test
    fun settingsSuggestionsAndUiActionsAreHandedToThePage() {
        screen.mountMain()
        // Calls made before this count, including the start-up calls, are dropped from the check
        // below.
        val before = screen.calls().size
        BCUiSdk.setMerchantSuggestionSchemeJSON(null) // nothing to send
        BCUiSdk.openSettings()
        BCUiSdk.navigateToMerchantSuggestions()
        BCUiSdk.executeUiAction(BCUiAction("pay-button", BCUiActions.CLICK))
        // The null suggestion scheme sends nothing, so exactly these three calls follow, in the
        // order made.
        assertEquals(listOf("requestOpenSettings", "navigateToMerchantSuggestions", "executeUiAction"), screen.calls().drop(before))
        // BCUiActions.CLICK is sent to the page as action click.
        assertEquals("click", JSONObject(screen.dataOf("executeUiAction").toString()).getString("action"))
    }

    @Test
    fun trackingEventsFromThePageAreBroadcastToTheHost() {
        val received = mutableListOf<BCUiEvent?>()
        // Registers for the BCUiTrackingEvent action as a host would; toBCUiEvent turns each
        // intent back into an event, which may be null.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received += intent.toBCUiEvent() }
        }, IntentFilter("BCUiTrackingEvent"))
        val main = screen.mountMain()

        screen.post(main, 45, """{"eventType":"notAnEvent","timestamp":1}""") // unknown: not broadcast
        screen.post(main, 45, """{"eventType":"onUnlockFailed","timestamp":2}""")
        screen.post(main, 45, """{"eventType":"paymentSuccessful","timestamp":3,"contractId":"c-7"}""")

        // Only the two known events arrive, in post order, and paymentSuccessful keeps its
        // contractId.
        assertEquals(BCUiTrackingEventOnUnlockFailed, received[0])
        assertEquals("c-7", (received[1] as BCUiTrackingEventOnPaymentSuccessful).contractId)
        assertEquals(2, received.size)
    }
}
