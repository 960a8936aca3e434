/*
 * Opens the main screen the way the app does: the root fragment in an activity, then a posted
 * PIN-verified event that makes it swap its child container to the payment fragment. Setup
 * configures the older UI only (legal page off, a default location), registers the default loading
 * view and starts the token engine with a registered wallet. One test checks the sandbox label and
 * that the footer's VAS view model receives a location. The other adds a card, lets the backend
 * scan the card's barcode for an order, and swipes the confirm button across its full width until
 * the order is approved.
 */
package at.privatra.sdk.ui.features.payment

import android.location.Location
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.token.backend.TokenBackend
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.features.pin.OldUiPin.idleUntil
import at.privatra.sdk.ui.features.privatra.BCUiPrivatraFragment
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewViewModel
import at.privatra.sdk.ui.injection.InjectionModules
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The older main screen as the root screen opens it over a registered wallet, with only the older UI configured:
 * in the sandbox it shows its test label and the VAS web view in its footer gets its first location; a payment
 * request the backend stand-in pushes reaches the card's overlay, and swiping it approves the order.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPaymentFragmentTest : KoinComponent {

    private lateinit var backend: TokenBackend

    @Before
    fun setUp() {
        InjectionModules.init(RuntimeEnvironment.getApplication())
        // enableLegalPage = false keeps the legal page out of the way, and defaultLocation is what
        // the VAS page gets when no location fix exists.
        get<SettingsRepository>().config = BCUiConfig(appScheme = "host", supportedLanguages = listOf(BCUiLanguage.EN),
            enableLegalPage = false, defaultLocation = Location("default"))
        // the default loading view, as BCUiSdk.initialize registers it
        get<ProviderRepository>().loadingViewProvider = get()
        // Started after the settings and providers are in place; the returned backend is closed in
        // tearDown.
        backend = startTokenEngine()
    }

    @After
    fun tearDown() = backend.close()

    /** The root screen in an activity; the PIN view's verified PIN opens the main screen. */
    private fun openMainScreen(): BCUiPaymentFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = BCUiPrivatraFragment.createInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, root).commitNow()
        // The root waits for this event before it replaces its container with the main screen.
        get<NotificationRepository>().post(BCUiPinViewEventOnPinVerified)
        // The swap is asynchronous, so the test polls until the container holds the payment
        // fragment.
        idleUntil("the main screen") { root.childFragmentManager.findFragmentById(R.id.fragmentContainer) is BCUiPaymentFragment }
        return root.childFragmentManager.findFragmentById(R.id.fragmentContainer) as BCUiPaymentFragment
    }

    @Test
    fun mainScreenOpensWithItsParts() {
        val screen = openMainScreen()

        // The label is visible because the token engine runs in the SANDBOX environment.
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.testEnvironment)!!.visibility)
        val vas = screen.childFragmentManager.findFragmentById(R.id.footerContainer) as BCUiVasWebViewFragment
        // the root's location provider asks the older UI's location service (no fix here: the default location)
        idleUntil("the VAS page's location") { ViewModelProvider(vas)[BCUiVasWebViewViewModel::class.java].location.hasValue() }
    }

    @Test
    fun paymentRequestReachesTheCardsOverlayAndSwipingApprovesIt() {
        // The card belongs to the one wallet the registration created; single() fails if there is
        // none or more than one.
        val card = backend.addCard(backend.wallets.values.single(), "Giro")
        val screen = openMainScreen()
        val cards = get<CardRepository>()
        // Waits until the current barcode is one the backend issued for this card, so the scan
        // below charges the right card.
        idleUntil("the card's barcode") { cards.getCurrentBarcode()?.let { backend.barcodes[it] } == card }

        // The scan creates a payment request, amount 1250, that the backend pushes to the device.
        val order = backend.scan(cards.getCurrentBarcode()!!, 1250, "Bakery")
        // isShown is true only once the overlay and all its parents are visible, which is when a
        // swipe can land.
        idleUntil("the confirm button") { screen.requireView().findViewById<View>(R.id.confirmButton)!!.isShown }
        val swipe = screen.requireView().findViewById<View>(R.id.confirmButton)!!
        // Down at x 0 and up at the button's full width make a swipe across the whole control,
        // which counts as a confirmation.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, swipe.width.toFloat(), 0f, 0))
        idleUntil("the approval") { order.state == "APPROVED" }
    }
}
