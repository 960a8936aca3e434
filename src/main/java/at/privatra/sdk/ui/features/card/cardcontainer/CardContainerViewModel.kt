package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.WalletState
import at.privatra.sdk.ui.business.models.WalletStateLocked
import at.privatra.sdk.ui.business.models.WalletStateUnlocked
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnCardContainerIsScrolling
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.launch

@Suppress("UnnecessaryAbstractClass", "TooManyFunctions")
internal class CardContainerViewModel(
    private val cardRepository: CardRepository,
    private val notificationRepository: NotificationRepository
) : ViewModel() {

    private val disposables = CompositeDisposable()

    /**
     * List of current active card ids
     */
    private val cardIds = cardRepository.cardIds

    /**
     * Determines whether navigation actions are disabled, e.g. while the wallet is not unlocked
     */
    val disableActions = BehaviorRelay.createDefault<Boolean>(false)

    /**
     * Determines whether the cancel button should be shown
     */
    val showCancel = BehaviorRelay.createDefault<Boolean>(false)

    /**
     * Emits the current card index derived from the [CardRepository].
     */
    private val cardIndexSource = cardRepository.currentCardIndex

    /**
     * Current card index as state
     */
    val currentCardIndex = BehaviorRelay.create<Int>()

    /**
     * Scrolling state
     */
    val isScrolling = BehaviorRelay.createDefault(false)

    /**
     * Whether back navigation button is enabled
     */
    var backButtonEnabled: BehaviorRelay<Boolean> = BehaviorRelay.create()

    /**
     * Whether forward navigation button is enabled
     */
    var forwardButtonEnabled: BehaviorRelay<Boolean> = BehaviorRelay.create()

    /**
     * When set, the next card index emitted by the repository is not forwarded to [currentCardIndex]
     */
    private val skipNextUpdate = AtomicBoolean(false)

    /**
     * Determines whether tab layout should be shown
     */
    val tabLayoutVisibility = BehaviorRelay.createDefault(false)

    init {
        // Resets the repository index before any subscription below, so the first index emitted
        // reflects the reset value rather than a stale one.
        cardRepository.resetCurrentCardIndex()

        disposables.add(cardIndexSource
            .subscribeIO(::syncCurrentCardIndex))

        disposables.add(cardRepository
            .walletState
            .subscribeIO(::updateForWalletState))

        disposables.add(
            isScrolling
                .distinctUntilChanged()
                .subscribeIO(::postScrollingChanged))

        // NAV_NOT_AVAILABLE from resolveCardIndex disables both buttons; combineLatest emits
        // nothing until both disableActions and the card index have a value.
        @Suppress("ForbiddenMethodCall")
        disposables.add(Observable.combineLatest(
            disableActions,
            cardIndexSource,
            ::resolveCardIndex // NAV_NOT_AVAILABLE means no navigation
        )
            .subscribeMain(::updateNavigationButtons))

        // take(1) makes card loading run once, on the first id list only.
        disposables.add(cardRepository.cardIds
            .take(1)
            .subscribeIO(::onCardIdsLoaded))

        // Recomputed on either source; the emitted value itself is ignored and both inputs are
        // read again.
        disposables.add(
            Observable.merge(cardIds, showCancel)
                .subscribeIO(::updateTabLayoutVisibility)
        )
    }

    // The count of cards based on the current card ids
    private fun cardCount() = cardIds.blockingFirst().size

    private fun updateNavigationButtons(position: Int) {
        // The -1 check is needed for the forward case: -1 < count - 1 would otherwise enable it.
        backButtonEnabled.accept(position != NAV_NOT_AVAILABLE && position > 0)
        forwardButtonEnabled.accept(position != NAV_NOT_AVAILABLE && position < cardCount() - 1)
    }

    /**
     * Returns a list of card ids
     */
    fun getCardIds() : Observable<out List<String>> = cardIds

    // Back button navigation action
    fun onBackButtonClicked() {
        // Clamped to 0; at the first card this reselects index 0 and still posts a change event.
        onPageSelected(max(cardIndexSource.blockingFirst() - 1, 0))
    }

    // Cancel current payment
    fun onCancelClicked() {
        val index = cardIndexSource.blockingFirst()

        // Guards against an index from the repository that no longer fits the current id list,
        // e.g. -1 or after cards were removed.
        if (index in 0 until cardCount()) {
            cardRepository.cancelPayment(cardIds.blockingFirst()[index])
        }
    }

    // Clean up any resources
    override fun onCleared() {
        // Disposed before super so no subscription posts into relays after the view model is
        // cleared.
        disposables.dispose()
        super.onCleared()
    }

    // Forward button navigation action
    @SuppressWarnings("UnusedPrivateMember")
    fun onForwardButtonClicked() {
        // With 3 cards at index 2 this selects min(3, 2) = 2, the same card.
        onPageSelected(min(cardIndexSource.blockingFirst() + 1, cardCount() - 1))
    }

    /**
     * External notification about page changed event
     */
    fun onPageSelected(position: Int, skipUpdate: Boolean = false) {
        // Out-of-range positions are ignored, so with no cards every call returns here and posts
        // nothing.
        if (position < 0 || position >= cardCount()) {
            return
        }

        // Set before posting the change event, so the index update that event triggers can be
        // suppressed when the pager already shows the page.
        skipNextUpdate.set(skipUpdate)

        notificationRepository.post(
            BCUiCardViewEventOnCardChanged(cardIds.blockingFirst()[position])
        )
    }

    /**
     * Listen to the repository layer card index stream
     */
    private fun syncCurrentCardIndex(index: Int) {
        // getAndSet clears the flag on the first emission, so a skip request suppresses exactly
        // one index update.
        if (!skipNextUpdate.getAndSet(false)) {
            currentCardIndex.accept(index)
        }
    }

    private fun updateForWalletState(state: WalletState) {
        // Any state other than unlocked, locked included, disables navigation.
        disableActions.accept(state !is WalletStateUnlocked)
        showCancel.accept(state is WalletStateLocked && state.cancellable)
    }

    private fun postScrollingChanged(scrolling: Boolean) {
        notificationRepository.post(BCUICardViewEventOnCardContainerIsScrolling(scrolling))
    }

    // Resolves to NAV_NOT_AVAILABLE while actions are disabled.
    private fun resolveCardIndex(disableActions: Boolean, index: Int): Int {
        return if (disableActions) {
            NAV_NOT_AVAILABLE
        } else {
            index
        }
    }

    private fun onCardIdsLoaded(cardIds: List<String>) {
        viewModelScope.launch {
            cardRepository.loadCards(viewModelScope)
        }
    }

    private fun updateTabLayoutVisibility(any: Any) {
        // Tabs show only with more than one card and no cancel button; a null showCancel value
        // counts as not shown.
        tabLayoutVisibility.accept(cardCount() > 1 && showCancel.value != true)
    }

    companion object {
        private const val NAV_NOT_AVAILABLE: Int = -1
    }
}
