/*
 * Builds a CardCellViewModel for card-1 over a FakeCardRepository whose card model stream is a
 * PublishRelay, so each call to show pushes a new CardCellModel straight into the model. setUp
 * makes the io scheduler trampoline, so the model reacts on the test thread and its visibility
 * values are already set when show reads them; tearDown restores the scheduler. Button actions are
 * checked by calling the view models' callbacks and reading the last event on
 * NotificationRepository's cardViewEvent.
 */
package at.privatra.sdk.ui.features.card.cardcell

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayAction
import at.privatra.sdk.token.BCOverlayButton
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardState
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.models.CardStateDefault
import at.privatra.sdk.ui.business.models.CardStateError
import at.privatra.sdk.ui.business.models.CardStateOnboarding
import at.privatra.sdk.ui.business.models.CardStateOverlay
import at.privatra.sdk.ui.business.models.CardStateSuspended
import at.privatra.sdk.ui.business.models.CardStateWaiting
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCancelOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnDeleteAccount
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.features.card.FakeCardRepository
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel
import at.privatra.sdk.ui.injection.InjectionModules
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The older card cell: each card state shows its one view (the waiting view beside it), with the
 * texts and buttons of that state; the buttons post the card events for the cell's card.
 */
@RunWith(RobolectricTestRunner::class)
class CardCellViewModelTest : KoinComponent {

    /**
     * A PublishRelay holds no initial value, so the cell sees nothing until show pushes a model.
     */
    private val models = PublishRelay.create<CardCellModel>()
    private lateinit var model: CardCellViewModel

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val app = RuntimeEnvironment.getApplication()
        InjectionModules.init(app)
        // get() resolves the third constructor argument from the Koin that InjectionModules.init
        // has just set up; KoinComponent is what makes get available in this class.
        model = CardCellViewModel(app, FakeCardRepository(cardModel = models), get())
        // initialize subscribes to card-1's model, and every event the buttons post must carry
        // that id.
        model.initialize("card-1")
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    /** barcode, card info, card overlay, payment overlay, waiting */
    private fun show(state: CardState): List<Boolean> {
        // accept delivers on this thread, so the values read below already reflect this state.
        models.accept(CardCellModel(state))
        // The !! fails the test if any of these values was never set.
        return listOf(model.barcodeViewVisibility, model.cardInfoViewVisibility, model.cardOverlayViewVisibility,
            model.paymentOverlayViewVisibility, model.waitingViewVisibility).map { it.value!! }
    }

    @Test
    fun eachStateShowsItsViewAndItsButtonsPostTheCardsEvents() {
        val events = get<NotificationRepository>().cardViewEvent.test()
        val app = RuntimeEnvironment.getApplication()

        // A first card that is still loading shows the info view with the waiting view beside it.
        assertEquals(listOf(false, true, false, false, true), show(CardStateDefault(noMoreCards = true, isLoading = true)))
        assertEquals(app.getString(R.string.bcui_cardcell_default_firstcard_message), model.cardInfoViewModel.value!!.message)
        // Its button posts the event that starts onboarding.
        model.cardInfoViewModel.value!!.buttonAction!!()
        assertTrue(events.values().last() is BCUiCardViewEventOnOnboarding)
        // With other cards present and nothing loading, only the info view shows, and its button
        // is labelled for an additional card.
        assertEquals(listOf(false, true, false, false, false), show(CardStateDefault(noMoreCards = false, isLoading = false)))
        assertEquals(app.getString(R.string.bcui_cardcell_default_additionalcard_button), model.cardInfoViewModel.value!!.buttonTitle)

        // An active barcode shows only the barcode view, and its short code is passed through.
        assertEquals(listOf(true, false, false, false, false), show(CardStateActiveBarcode("LONG", "SHORT")))
        assertEquals("SHORT", model.barcodeViewModel.value!!.shortCode)
        assertEquals(listOf(false, false, false, false, true), show(CardStateWaiting))

        // A suspended card uses the card overlay, whose primary button is visible and whose
        // secondary button asks to delete card-1.
        assertEquals(listOf(false, false, true, false, false), show(CardStateSuspended("example.org/details")))
        assertEquals(app.getString(R.string.bcui_cardcell_suspended_title), model.cardOverlayViewModel.value!!.title)
        assertTrue(model.cardOverlayViewModel.value!!.primaryButtonVisibility)
        model.cardOverlayViewModel.value!!.onSecondaryButtonClicked()
        assertEquals("card-1", (events.values().last() as BCUiCardViewEventOnDeleteAccount).cardId)

        // Onboarding also uses the card overlay, and there the secondary button cancels onboarding
        // for card-1.
        show(CardStateOnboarding("example.org/onboarding"))
        model.cardOverlayViewModel.value!!.onSecondaryButtonClicked()
        assertEquals("card-1", (events.values().last() as BCUiCardViewEventOnCancelOnboarding).cardId)

        // A failed card gets a blocker overlay whose secondary button reloads the barcode; that
        // event is one shared object, so it is checked by identity.
        show(CardStateError(IllegalStateException()))
        assertEquals(BCOverlayType.BLOCKER, model.cardOverlayViewModel.value!!.overlay.type)
        model.cardOverlayViewModel.value!!.onSecondaryButtonClicked()
        assertTrue(events.values().last() === BCUiCardViewEventOnReloadBarcode)
    }

    @Test
    fun theCardsOwnOverlayIsHiddenThroughTheRepository() {
        val events = get<NotificationRepository>().cardViewEvent.test()
        // A warning whose primary button has the HIDE action.
        val overlay = BCOverlay("Warning", "Body", null, 0, BCOverlayType.WARNING,
            BCOverlayButton("OK", BCOverlayAction.HIDE), null, null)

        // The card's own overlay is shown in the card overlay view, not the payment overlay.
        assertEquals(listOf(false, false, true, false, false), show(CardStateOverlay(CardOverlayViewModel(overlay))))
        // HIDE posts exactly one warning-clicked event with forceHide set instead of hiding the
        // overlay in the cell itself.
        model.cardOverlayViewModel.value!!.onPrimaryButtonClicked()
        assertTrue((events.values().single() as BCUiCardViewEventOnWarningClicked).forceHide)
    }
}
