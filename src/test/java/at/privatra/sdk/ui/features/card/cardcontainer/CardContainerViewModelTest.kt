/*
 * Tests the card pager's view model with a FakeCardRepository whose relays (card ids, current
 * index, wallet state) drive the model, while its call log records what the model asks of the
 * repository. Navigation assertions read back, forward and tab visibility together, so each index,
 * card-count or wallet change is checked against all three at once. Page changes are read from the
 * NotificationRepository's card event stream, which the model posts to.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.business.models.WalletStateLocked
import at.privatra.sdk.ui.business.models.WalletStateUnlocked
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.card.FakeCardRepository
import at.privatra.sdk.ui.injection.InjectionModules
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The older card pager's model: navigation buttons and tabs follow the card index, the card count
 * and the wallet state; page changes go out as card events, clamped to the cards there are, and a
 * change the pager made itself is not echoed back to it.
 */
@RunWith(RobolectricTestRunner::class)
class CardContainerViewModelTest : KoinComponent {

    private val fake = FakeCardRepository()
    private val ids = fake.cardIds
    private val index = fake.currentCardIndex
    private val wallet = fake.walletState
    private lateinit var model: CardContainerViewModel

    @Before
    fun setUp() {
        // Trampoline schedulers run IO and main-thread work synchronously on the test thread, so
        // every relay push is reflected in the model's values before the next assertion.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // The injection graph must exist before the model is built, because get() resolves the
        // model's second constructor argument from it.
        InjectionModules.init(RuntimeEnvironment.getApplication())
        model = CardContainerViewModel(fake, get())
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * Order is back, forward, tabs; every navigation assertion compares against this triple.
     */
    private fun buttons() = listOf(model.backButtonEnabled.value, model.forwardButtonEnabled.value, model.tabLayoutVisibility.value)

    @Test
    fun navigationFollowsIndexCardsAndWallet() {
        // Building the model is enough to reset the index and load the cards, in that order.
        assertEquals(listOf("resetCurrentCardIndex", "loadCards"), fake.calls.map { it.first })
        assertEquals(listOf(true, true, true), buttons())
        index.accept(2)
        // Index 2 is the last of the fake's cards, so only forward turns off.
        assertEquals(listOf(true, false, true), buttons())

        wallet.accept(WalletStateLocked(cancellable = true))
        // A locked wallet disables navigation and hides the tabs whatever the index; cancellable =
        // true is what turns showCancel on.
        assertEquals(listOf(false, false, false), buttons())
        assertEquals(true, model.showCancel.value)
        model.onCancelClicked()
        // Cancelling sends the current card's id, c, the card at index 2.
        assertEquals("cancelPayment" to "c", fake.calls.last())

        wallet.accept(WalletStateUnlocked)
        ids.accept(listOf("a"))
        index.accept(0)
        // With a single card, back, forward and tabs stay off even on an unlocked wallet.
        assertEquals(listOf(false, false, false), buttons())
    }

    @Test
    fun pageChangesAreClampedAndNotEchoedToThePager() {
        // Only card-changed events are kept, so other card events the model posts don't shift the
        // expected list.
        val events = get<NotificationRepository>().cardViewEvent.filter { it is BCUiCardViewEventOnCardChanged }.test()
        model.onBackButtonClicked()
        model.onForwardButtonClicked()
        index.accept(2)
        model.onForwardButtonClicked()
        model.onPageSelected(3)
        // At the last index the forward press adds nothing, and page 3 past the end is clamped to
        // card c; the earlier back and forward presses give a and c.
        assertEquals(listOf("a", "c", "c"), events.values().map { (it as BCUiCardViewEventOnCardChanged).cardId })

        // skipUpdate marks the pager's own change, so the next index the repository reports (0) is
        // not written back to currentCardIndex, which stays 2; the one after it (1) is applied
        // again.
        model.onPageSelected(0, skipUpdate = true)
        index.accept(0)
        assertEquals(2, model.currentCardIndex.value)
        index.accept(1)
        assertEquals(1, model.currentCardIndex.value)
    }
}
