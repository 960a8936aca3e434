/*
 * Each test calls InjectionModules.init, starts the token engine and its backend with
 * startTokenEngine, and takes the manager and the CardRepository from Koin. The repository's
 * loadCards runs in a MainScope that tearDown cancels before it locks the manager and closes the
 * backend. Progress is awaited with idleUntil, polling a condition such as the current barcode
 * being one the backend issued for the card, or the scope having no child jobs left once a sync is
 * done. Backend actions such as scan and requestMerchantToken then push events that the repository
 * turns into card states.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.backend.TokenBackend
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.models.CardStatePayment
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlayConfirmMerchantTokenViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.PaymentOverlaySuccessViewModel
import at.privatra.sdk.ui.features.payment.startTokenEngine
import at.privatra.sdk.ui.features.pin.OldUiPin.idleUntil
import at.privatra.sdk.ui.injection.InjectionModules
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The card repository as the older UI's Koin module builds it, over the token engine against the backend stand-in:
 * the card screen's loadCards brings the wallet's card into a card model with the barcode the engine requested; a
 * sync that removes the selected card selects one that is left; a confirmed merchant token stays confirmed.
 */
@RunWith(RobolectricTestRunner::class)
class CardRepositoryTest {
    private lateinit var backend: TokenBackend
    private lateinit var manager: BCTokenManager
    private val scope = MainScope()

    @Before
    fun setUp() {
        // The Koin modules must exist before startTokenEngine and the get() calls, which resolve
        // from them.
        InjectionModules.init(RuntimeEnvironment.getApplication())
        backend = startTokenEngine()
        manager = KoinContext.getKoin().get()
    }

    @After
    fun tearDown() {
        // The scope is cancelled first, so that no loadCards coroutine keeps calling the engine
        // after it is locked and its backend closed.
        scope.cancel()
        manager.lock()
        backend.close()
    }

    @Test
    fun loadedCardGetsItsModelAndTheEnginesBarcode() {
        // single() also asserts that setup registered exactly one wallet.
        val card = backend.addCard(backend.wallets.values.single(), "Giro")
        val repository = KoinContext.getKoin().get<CardRepository>()

        repository.loadCards(scope)
        // first the offline barcode the request pops, then the online one the session sends
        idleUntil("the barcode") { repository.getCurrentBarcode()?.let { backend.barcodes[it] } == card }

        // blockingFirst reads the value each stream currently holds: one card, selected at index
        // 0.
        assertEquals(listOf(card.id), repository.cardIds.blockingFirst())
        assertEquals(0, repository.currentCardIndex.blockingFirst())
        val state = repository.getCardModel(card.id).blockingFirst().state as CardStateActiveBarcode
        // The cell shows the same long code that the repository reports as its current barcode.
        assertEquals(repository.getCurrentBarcode(), state.longCode)

        // a scan without tips or currency exchange (the engine passes null for both) asks the card to confirm
        backend.scan(state.longCode, 1250, "Bakery")
        // The backend's scan of that long code starts a payment for the card, which moves its
        // model to CardStatePayment.
        idleUntil("the card's state") { repository.getCardModel(card.id).blockingFirst().state is CardStatePayment }
    }

    @Test
    fun removingTheSelectedLastCardAndAnotherSelectsTheRemainingCard() {
        val wallet = backend.wallets.values.single()
        repeat(3) { backend.addCard(wallet, "Card $it") }
        val repository = KoinContext.getKoin().get<CardRepository>()
        repository.loadCards(scope)
        // A sync is over when the scope has no child jobs left, and the same check is used for the
        // second sync.
        idleUntil("the first sync") { scope.coroutineContext.job.children.none() }
        val ids = repository.cardIds.blockingFirst()
        // Posting the card-changed event for ids[2] selects the last of the three cards, as the
        // card screen would.
        KoinContext.getKoin().get<NotificationRepository>().post(BCUiCardViewEventOnCardChanged(ids[2]))
        idleUntil("the last card selected") { repository.getCurrentCardId() == ids[2] }

        // Removing ids[1] and ids[2] on the backend also drops the selected card, so the next sync
        // must choose another; the map is locked while it changes.
        synchronized(wallet.cards) { ids.drop(1).forEach { wallet.cards.remove(it) } }
        repository.loadCards(scope)
        idleUntil("the second sync") { scope.coroutineContext.job.children.none() }

        // Only ids[0] remains, so it becomes the current card and the index falls back to 0 from
        // 2.
        assertEquals(listOf(ids[0]), repository.cardIds.blockingFirst())
        assertEquals(ids[0], repository.getCurrentCardId())
        assertEquals(0, repository.currentCardIndex.blockingFirst())
    }

    @Test
    fun confirmedMerchantTokenStaysSuccessfulPastTheTimeout() {
        val card = backend.addCard(backend.wallets.values.single(), "Giro")
        val repository = KoinContext.getKoin().get<CardRepository>()
        // Returns the payment overlay's view model, or null while the card is in any state other
        // than a payment.
        fun overlay() = (repository.getCardModel(card.id).blockingFirst().state as? CardStatePayment)?.paymentViewModel
        repository.loadCards(scope)
        idleUntil("the barcode") { repository.getCurrentBarcode()?.let { backend.barcodes[it] } == card }

        // The backend asks this card for a merchant token, which the repository shows as a
        // confirmation overlay.
        backend.requestMerchantToken(card, 900, "Fuel")
        idleUntil("the merchant token request") { overlay() is PaymentOverlayConfirmMerchantTokenViewModel }
        // what the overlay's confirm button runs
        (repository as CardRepositoryImpl).approveMerchantTokenPayment(card.id)
        idleUntil("the confirmation") { overlay() is PaymentOverlaySuccessViewModel }

        // Advances the paused main looper by 21 seconds of simulated time, so any main-thread
        // timeout up to that length has fired.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS)
        // a payment state is applied off the main thread: a timeout's error would land meanwhile
        Thread.sleep(500)
        // The card must still show the success overlay and not an error that replaced it.
        assertEquals(PaymentOverlaySuccessViewModel::class.java, overlay()?.javaClass)
    }
}
