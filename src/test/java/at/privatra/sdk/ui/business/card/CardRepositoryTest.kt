package at.privatra.sdk.ui.business.card

import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.backend.TokenBackend
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.models.CardStatePayment
import at.privatra.sdk.ui.features.payment.startTokenEngine
import at.privatra.sdk.ui.features.pin.OldUiPin.idleUntil
import at.privatra.sdk.ui.injection.InjectionModules
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The card repository as the older UI's Koin module builds it, over the token engine against the backend stand-in:
 * the card screen's loadCards brings the wallet's card into a card model with the barcode the engine requested.
 */
@RunWith(RobolectricTestRunner::class)
class CardRepositoryTest {
    private lateinit var backend: TokenBackend
    private lateinit var manager: BCTokenManager
    private val scope = MainScope()

    @Before
    fun setUp() {
        InjectionModules.init(RuntimeEnvironment.getApplication())
        backend = startTokenEngine()
        manager = KoinContext.getKoin().get()
    }

    @After
    fun tearDown() {
        scope.cancel()
        manager.lock()
        backend.close()
    }

    @Test
    fun loadedCardGetsItsModelAndTheEnginesBarcode() {
        val card = backend.addCard(backend.wallets.values.single(), "Giro")
        val repository = KoinContext.getKoin().get<CardRepository>()

        repository.loadCards(scope)
        // first the offline barcode the request pops, then the online one the session sends
        idleUntil("the barcode") { repository.getCurrentBarcode()?.let { backend.barcodes[it] } == card }

        assertEquals(listOf(card.id), repository.cardIds.blockingFirst())
        assertEquals(0, repository.currentCardIndex.blockingFirst())
        val state = repository.getCardModel(card.id).blockingFirst().state as CardStateActiveBarcode
        assertEquals(repository.getCurrentBarcode(), state.longCode)

        // a scan without tips or currency exchange (the engine passes null for both) asks the card to confirm
        backend.scan(state.longCode, 1250, "Bakery")
        idleUntil("the card's state") { repository.getCardModel(card.id).blockingFirst().state is CardStatePayment }
    }
}
