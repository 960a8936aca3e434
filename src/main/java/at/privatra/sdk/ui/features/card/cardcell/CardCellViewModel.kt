/*
 * Turns the stream of card models for one card id into visibility flags and child view models for
 * the barcode, card info, overlay, payment and waiting views. A call to initialize subscribes to
 * cardRepository.getCardModel, and each emitted model goes to applyCardState. That method first
 * pushes all five visibility booleans and then pushes the view model for the matching state into
 * its relay. Views observe the public BehaviorRelays, which replay their latest value, so a view
 * that subscribes late still gets the current state.
 */
package at.privatra.sdk.ui.features.card.cardcell

import android.app.Application

import androidx.lifecycle.ViewModel

import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayAction
import at.privatra.sdk.token.BCOverlayButton
import at.privatra.sdk.token.BCOverlayTarget
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.models.CardStateBarcodeExpired
import at.privatra.sdk.ui.business.models.CardStateDefault
import at.privatra.sdk.ui.business.models.CardStateError
import at.privatra.sdk.ui.business.models.CardStateOnboarding
import at.privatra.sdk.ui.business.models.CardStateOverlay
import at.privatra.sdk.ui.business.models.CardStatePayment
import at.privatra.sdk.ui.business.models.CardStateSuspended
import at.privatra.sdk.ui.business.models.CardStateWaiting
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.features.card.cardinfo.CardInfoViewModel
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.views.barcode.BarcodeViewModel
import at.privatra.sdk.ui.utils.rx.subscribeIO

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.disposables.CompositeDisposable

/** Drives the CardCell child views based on the latest received [CardCellModel]. */
internal class CardCellViewModel constructor(
    private val context: Application,
    private val cardRepository: CardRepository,
    val notificationRepository: NotificationRepository
) : ViewModel() {

    /**
     * Only initialize sets this, because of the private setter; reading it before initialize
     * throws UninitializedPropertyAccessException.
     */
    lateinit var cardId: String
        private set

    /**
     * Holds the single repository subscription; initialize clears it and onCleared disposes it.
     * After dispose, RxJava disposes anything added at once, so calling initialize after onCleared
     * starts no live subscription.
     */
    private val disposables = CompositeDisposable()

    /**
     * The view model relays have no default, so a subscriber receives nothing until the first
     * state that fills that relay arrives.
     */
    val barcodeViewModel: BehaviorRelay<BarcodeViewModel> = BehaviorRelay.create<BarcodeViewModel>()

    /**
     * All visibility relays start at false, so every child view stays hidden until the first card
     * model is applied.
     */
    val barcodeViewVisibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    val cardInfoViewModel: BehaviorRelay<CardInfoViewModel> = BehaviorRelay.create<CardInfoViewModel>()

    val cardInfoViewVisibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    val cardOverlayViewModel: BehaviorRelay<CardOverlayViewModel> = BehaviorRelay.create<CardOverlayViewModel>()

    val cardOverlayViewVisibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    val paymentOverlayViewModel: BehaviorRelay<PaymentOverlayViewModel> =
        BehaviorRelay.create<PaymentOverlayViewModel>()

    val paymentOverlayViewVisibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    val waitingViewVisibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)

    /**
     * Initialize ViewModel with necessary parameters
     */
    fun initialize(cardId: String) {
        this.cardId = cardId
        // The subscription is stored in disposables, so it lives until onCleared. Calling
        // initialize a second time replaces the earlier subscription.
        disposables.clear()
        // Every emission from the repository stream runs applyCardState on that model.
        disposables.add(cardRepository.getCardModel(cardId).subscribeIO { applyCardState(it) })
    }

    override fun onCleared() {
        // Disposing stops further applyCardState calls, so the relays keep their last values and
        // no longer change.
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Visibility flags depend only on the state type; the when block below then fills exactly one
     * view model relay, or none. Visibility is accepted first, so for a moment an observer can see
     * a view marked visible while its relay still holds the previous state's model.
     */
    private fun applyCardState(cardStateModel: CardCellModel) {
        val cardState = cardStateModel.state

        // card states that shows the barcode view
        val showBarcodeView = cardState is CardStateActiveBarcode
        // Only CardStateActiveBarcode shows the barcode.
        barcodeViewVisibility.accept(showBarcodeView)

        // card states that shows the card info view
        val showCardInfoView = cardState is CardStateDefault || cardState is CardStateBarcodeExpired
        // Default and BarcodeExpired share the info view and each push their own CardInfoViewModel
        // into the same relay.
        cardInfoViewVisibility.accept(showCardInfoView)

        // card states that shows the overlay view
        val showCardOverlayView =
            cardState is CardStateOverlay || cardState is CardStateOnboarding || cardState is CardStateSuspended || cardState is CardStateError
        // Four states share the overlay view and its single relay, so switching between them
        // replaces the overlay content.
        cardOverlayViewVisibility.accept(showCardOverlayView)

        val showPaymentOverlayView = cardState is CardStatePayment
        paymentOverlayViewVisibility.accept(showPaymentOverlayView)

        // The showCardInfoView check is already implied by the safe cast. For example,
        // CardStateDefault with isLoading true makes both the info view and the waiting view
        // visible, and with isLoading false only the info view.
        val showLoadingView =
            cardState is CardStateWaiting || (showCardInfoView && (cardState as? CardStateDefault)?.isLoading == true)
        waitingViewVisibility.accept(showLoadingView)

        // States with no branch here, such as CardStateWaiting, only change visibility and leave
        // the view model relays holding their previous values.
        when (cardStateModel.state) {
            is CardStateDefault -> {
               // noMoreCards picks the text and the button together. With true, both use the
               // firstcard strings. With false, both use the additionalcard strings. The click is
               // handled by CardInfoDefaultAction, which gets this view model.
               cardInfoViewModel.accept(
                    CardInfoViewModel(
                        text = getCustomString(
                            context,
                            if (cardStateModel.state.noMoreCards)
                                R.string.bcui_cardcell_default_firstcard_message
                            else
                                R.string.bcui_cardcell_default_additionalcard_message
                        ),
                        buttonText = getCustomString(
                            context,
                            if (cardStateModel.state.noMoreCards)
                                R.string.bcui_cardcell_default_firstcard_button
                            else
                                R.string.bcui_cardcell_default_additionalcard_button
                        ),
                        action = CardInfoDefaultAction(this@CardCellViewModel)
                    )
                )
            }
            is CardStateOnboarding -> {
                // The primary ONBOARD button carries the state's continueOnboardingUrl with an
                // internal browser target. The CUSTOM cancel button has no URL, and the custom
                // action is OnboardingContinueAction built with this view model.
                cardOverlayViewModel.accept(
                    CardOverlayViewModel(
                        overlay = BCOverlay(
                            title = context.getString(R.string.bcui_cardcell_onboarding_title),
                            body = getCustomString(
                                context,
                                R.string.bcui_cardcell_onboarding_message
                            ),
                            primaryButton = BCOverlayButton(
                                context.getString(R.string.bcui_button_continue),
                                BCOverlayAction.ONBOARD,
                                url = cardStateModel.state.continueOnboardingUrl,
                                target = BCOverlayTarget.INTERNAL_BROWSER
                            ),
                            secondaryButton = BCOverlayButton(
                                context.getString(R.string.bcui_button_cancel),
                                BCOverlayAction.CUSTOM
                            ),
                            displayStrategy = null, displayStrategyAppearanceDelay = 0, workflow = null,
                            type = BCOverlayType.WARNING
                        ),
                        customAction = OnboardingContinueAction(this@CardCellViewModel)
                    )
                )
            }
            is CardStateActiveBarcode -> {
                // All four barcode fields are copied straight from the state, so a new
                // BarcodeViewModel is pushed on every emission in this state.
                barcodeViewModel.accept(
                    BarcodeViewModel(
                        longCode = cardStateModel.state.longCode,
                        shortCode = cardStateModel.state.shortCode,
                        barcodeColor = cardStateModel.state.barcodeColor,
                        showPrivatraLogo = cardStateModel.state.showPrivatraLogo
                    )
                )
            }
            is CardStateSuspended -> {
                // The primary button opens the state's detailsUrl in the internal browser. The
                // CUSTOM delete button is paired with SuspendedDeleteAction.
                cardOverlayViewModel.accept(
                    CardOverlayViewModel(
                        overlay = BCOverlay(
                            title = context.getString(R.string.bcui_cardcell_suspended_title),
                            body = context.getString(R.string.bcui_cardcell_suspended_message),
                            primaryButton = BCOverlayButton(
                                context.getString(R.string.bcui_cardcell_suspended_button_details),
                                BCOverlayAction.OPEN_URL,
                                url = cardStateModel.state.detailsUrl,
                                target = BCOverlayTarget.INTERNAL_BROWSER
                            ),
                            secondaryButton = BCOverlayButton(
                                context.getString(R.string.bcui_cardcell_suspended_button_delete),
                                BCOverlayAction.CUSTOM
                            ),
                            displayStrategy = null, displayStrategyAppearanceDelay = 0, workflow = null,
                            type = BCOverlayType.WARNING
                        ),
                        customAction = SuspendedDeleteAction(this@CardCellViewModel)
                    )
                )
            }
            // No "is" here, so this branch matches by equality against the CardStateBarcodeExpired
            // value, not by a type check.
            CardStateBarcodeExpired -> {
                // Fixed text and button strings with ExpiredBarcodeAction. Unlike the default
                // branch, there is no variant, and the waiting view stays hidden.
                cardInfoViewModel.accept(
                    CardInfoViewModel(
                        text = getCustomString(
                            context,
                            R.string.bcui_cardcell_bluecodeexpired_message
                        ),
                        buttonText = getCustomString(
                            context,
                            R.string.bcui_cardcell_bluecodeexpired_button
                        ),
                        action = ExpiredBarcodeAction(this@CardCellViewModel)
                    )
                )
            }
            is CardStateOverlay -> {
                // The overlay comes from the state, but the hide handler is replaced here. A HIDE
                // click posts BCUiCardViewEventOnWarningClicked(true) to notificationRepository
                // instead of running an action object.
                cardOverlayViewModel.accept(
                    CardOverlayViewModel(
                        overlay = cardStateModel.state.cardOverlayViewModel.overlay,
                        hideAction = {
                            notificationRepository.post(
                                BCUiCardViewEventOnWarningClicked(
                                    true
                                )
                            )
                        }
                    )
                )
            }
            is CardStatePayment -> {
                // The payment view model comes from the state unchanged; no strings or actions are
                // built here.
                paymentOverlayViewModel.accept(cardStateModel.state.paymentViewModel)
            }
            is CardStateError -> {
                // The only overlay built here with type BLOCKER and no primary button. Its single
                // CUSTOM button is handled by NoBarcodesAction with this view model.
                cardOverlayViewModel.accept(
                    CardOverlayViewModel(
                        overlay = BCOverlay(
                            title = getCustomString(
                                context,
                                R.string.bcui_cardcell_noBarcodes_title
                            ),
                            body = getCustomString(
                                context,
                                R.string.bcui_cardcell_noBarcodes_message
                            ),
                            secondaryButton = BCOverlayButton(
                                getCustomString(
                                    context,
                                    R.string.bcui_cardcell_noBarcodes_button
                                ),
                                BCOverlayAction.CUSTOM
                            ),
                            primaryButton = null, displayStrategy = null, displayStrategyAppearanceDelay = 0, workflow = null,
                            type = BCOverlayType.BLOCKER
                        ),
                        customAction = NoBarcodesAction(this@CardCellViewModel)
                    )
                )
            }
        }
    }
}
