/*
 * Keeps one card model per card id in a behavior relay and derives from it the card ids, payable
 * accounts, per-card cell models and the header model that the UI observes. Cards come in through
 * syncCards: it reads offline cards from tokenManager, then fetches online cards through a
 * callback. updateCards merges the result into the existing models, and syncBarcodes then fetches
 * barcodes for active cards. Payment callbacks from tokenManager and UI events from
 * notificationRepository all pass through updatePayment. It selects the card and locks the wallet
 * at once, but stores the payment state only after syncState has left NOT_STARTED. Models are
 * changed in place inside the map the relay holds, so republishCards re-emits that same map to
 * push changes, and only while tokenManager is unlocked.
 */
package at.privatra.sdk.ui.business.card

import android.content.Context
import android.os.CountDownTimer

import at.privatra.sdk.token.BCBarcode
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCCardMenuSection
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.token.BCCardState
import at.privatra.sdk.network.BCLog
import at.privatra.sdk.token.BCMerchantTokenMessage
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.token.BCTokenPaymentCallback
import at.privatra.sdk.token.BCTokenDMSEvent
import at.privatra.sdk.token.BCTokenQRCodeResponse
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.token.BCUiSdkConfig
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiGenericError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.BarcodeStateError
import at.privatra.sdk.ui.business.models.BarcodeStateExpired
import at.privatra.sdk.ui.business.models.BarcodeStateLoaded
import at.privatra.sdk.ui.business.models.BarcodeStateLoading
import at.privatra.sdk.ui.business.models.BarcodeStateNotLoaded
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.models.CardModel
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.PaymentMessageModel
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.models.PaymentState
import at.privatra.sdk.ui.business.models.PaymentStateCancelled
import at.privatra.sdk.ui.business.models.PaymentStateConfirm
import at.privatra.sdk.ui.business.models.PaymentStateError
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenCancelled
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenConfirm
import at.privatra.sdk.ui.business.models.PaymentStateMerchantTokenRevoked
import at.privatra.sdk.ui.business.models.PaymentStateMessage
import at.privatra.sdk.ui.business.models.PaymentStateSuccess
import at.privatra.sdk.ui.business.models.PaymentStateTokenBurned
import at.privatra.sdk.ui.business.models.WalletState
import at.privatra.sdk.ui.business.models.WalletStateLocked
import at.privatra.sdk.ui.business.models.WalletStateUnlocked
import at.privatra.sdk.bluecodesdk.public_.models.toPayableAccount
import at.privatra.sdk.ui.business.models.toPaymentModel
import at.privatra.sdk.ui.business.models.withError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnConfirmPayment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnLastCardDeleted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnMerchantTokenStateUpdated
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingCompleted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPaymentFailed
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPaymentSuccessful
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnError
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnRequestPayment
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnSuccess
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceCancelled
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceSuccess
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnOverlayMiniAppResult
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnTokenBurned
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnUserConfirmationFinished
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnUserConfirmationRequired
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnVASMiniAppResult
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnBarcodeSyncCompleted
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnlineBarcodeSyncCompleted
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinCreated
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerifiedWithBiometrics
import at.privatra.sdk.ui.presentation.extensions.formatAmount
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceService
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceServiceImpl
import at.privatra.sdk.ui.presentation.viewservices.notification.NotificationService
import at.privatra.sdk.ui.utils.coroutines.awaitCallback
import at.privatra.sdk.ui.utils.rx.Nullable
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.LinkedList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Key of the model map: a card's id, or "DEFAULT_CARD" for the single placeholder model used when
 * no cards are known.
 */
private typealias CardId = String
/**
 * Mutable because card models and barcodes are changed in place and the same map instance is
 * re-emitted.
 */
private typealias CardModels = MutableMap<CardId, CardModel>

/**
 * tokenManager supplies cards, barcodes and payment callbacks, and notificationRepository carries
 * both incoming view events and outgoing tracking and card events.
 */
internal class CardRepositoryImpl(
    internal val context: Context,
    internal val tokenManager: BCTokenManager,
    internal val notificationRepository: NotificationRepository,
    private val settingsRepository: SettingsRepository,
    private val notificationService: NotificationService,
    private val providerRepository: ProviderRepository,
    private val deviceService: DeviceService,
) : CardRepository {
    // Card whose merchant token request is waiting for an outcome. It is set whenever the timer is
    // started and read by the timer's onFinish. USER_CONFIRMED and the timeout both clear it.
    private var merchantTokenCardId: String? = null

    // Set true at the start of every syncCards. On the first successful online sync after
    // construction or after a reset it stays true, and later syncs or failures set it false.
    // getCardModel passes it on as the loading flag.
    private val loadingRelay = BehaviorRelay.createDefault(false)
    // Single source of card models. It starts as an empty map, so derived streams emit an empty id
    // list until the first updateCards.
    internal val cardModelsRelay: BehaviorRelay<CardModels> =
        BehaviorRelay.createDefault(mutableMapOf())
    // Ids in the map's iteration order. updateCards builds the map with toMap and toMutableMap,
    // which keep insertion order, so indexes follow the reversed card list. A placeholder model
    // without a card maps to "DEFAULT_CARD".
    private val cardIdsRelay: Observable<List<String>> =
        cardModelsRelay.map { it.values.map { cardModel -> cardModel.card?.id ?: "DEFAULT_CARD" } }
    // Has no default, so getCurrentCardId returns null and the header stream stays silent until
    // selectCard runs once.
    private val currentCardIdRelay: BehaviorRelay<CardId> = BehaviorRelay.create()
    // Seeded with the index that tokenManager keeps, and afterwards updated only by selectCard.
    private val currentCardIndexRelay: BehaviorRelay<Int> =
        BehaviorRelay.createDefault(tokenManager.lastCardIndex)
    // Drops empty lists, so subscribers never receive an empty account list. After the last
    // payable card disappears they keep holding the previous non-empty list.
    private val payableAccountsRelay: Observable<List<BCUiPayableAccount>> =
        cardModelsRelay
            .map { cards -> cards.values.filter { it.canPay() }.mapNotNull { it.card }.map { it.toPayableAccount() } }.filter { it.isNotEmpty() }
    // Starts unlocked. updatePayment, approveMerchantTokenPayment and an expired barcode lock it,
    // and PIN verification or a confirmed overlay without its own action unlock it again.
    private val walletStateRelay: BehaviorRelay<WalletState> = BehaviorRelay.createDefault(WalletStateUnlocked)
    override val walletState: Observable<WalletState> = walletStateRelay
    // Seeded with an empty Nullable so observers get a value at once, before the header streams
    // have produced one.
    private val currentCardHeaderRelay: BehaviorRelay<Nullable<CardHeaderModel>> =
        BehaviorRelay.createDefault(Nullable<CardHeaderModel>(null))
    override val currentCardHeader: Observable<Nullable<CardHeaderModel>> = currentCardHeaderRelay

    // Fed by reloadCards and merged with cardsResetRelay behind one debounce in
    // subscribeReloadRequests.
    private val forceReloadCards: PublishRelay<Unit> = PublishRelay.create()
    // Besides triggering a sync, each emission sets initialLoad back to true.
    private val cardsResetRelay: PublishRelay<Unit> = PublishRelay.create()
    // True until the first successful online sync after construction or a reset. Read and cleared
    // atomically in syncCards.
    private val initialLoad = AtomicBoolean(true)
    // Moves from NOT_STARTED to OFFLINE_CARD, then to ONLINE_CARDS or ONLINE_CARDS_FAILED. PIN
    // verification sets it back to NOT_STARTED. updatePayment and shouldAutoStartOnboarding
    // suspend on it.
    private val syncState: MutableStateFlow<CardLoadState> = MutableStateFlow(CardLoadState.NOT_STARTED)

    // Runs for 20 seconds with ignored one-second ticks. cancelPayment and
    // approveMerchantTokenPayment start it, and only USER_CONFIRMED cancels it.
    private val merchantTokenPaymentTimer = object : CountDownTimer(20_000L, 1000) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            // Acts only if a merchant token request is still pending. It shows the timeout texts
            // in the merchant and header slots of an error overlay, with the same Int.MIN_VALUE
            // amount and null currency as the other amount-less merchant token states.
            merchantTokenCardId?.let { cardId ->
                val paymentState = PaymentStateError(
                    createPaymentModel(
                        amount = Int.MIN_VALUE,
                        currencyCode = null,
                        currencySymbol = null,
                        merchant = context.getString(R.string.bcui_merchantTokenRequest_timeout_header),
                        headerMessage = context.getString(R.string.bcui_merchantTokenRequest_timeout_footer)
                    ),
                    true
                )
                // Updates first so the error overlay reaches the right card. Clearing the id
                // afterwards makes any later onFinish a no-op until the timer is started again.
                updatePayment(cardId, paymentState)
                merchantTokenCardId = null
                notifyPaymentFailed()
            }
        }
    }

    // Property initializers run before this block, so every relay and the timer exist when the
    // callback and the subscriptions are wired. The polling interval fires immediately, and at
    // that point cardModelsRelay already holds its empty default map.
    init {
        setupPayment()
        setupHeaderStreams()
        subscribeReloadRequests()
        startCardPolling()
        subscribePinAndCardEvents()
        subscribeBluebuyEvents()
        createNotificationChannel()
    }

    // Fixed for this implementation.
    override val appType: BCUiSdkConfig.AppType
        get() = BCUiSdkConfig.AppType.MERCHANT_SCAN

    // Null until the first selectCard.
    override fun getCurrentCardId(): String? {
        return currentCardIdRelay.value
    }

    // Yields a code only when the current card's barcode is loaded. For loading, expired, error or
    // not-loaded barcodes, and when no card is selected, the result is null.
    override fun getCurrentBarcode(): String? {
        return (cardModelsRelay.value?.get(getCurrentCardId())?.barcodeState as? BarcodeStateLoaded)?.barcode?.onlineLongCode
    }

    // Null when no card is selected or the selected model is the placeholder without a card.
    override fun getCurrentContractId(): String? {
        return cardModelsRelay.value?.get(getCurrentCardId())?.card?.contractId
    }

    override val cardIds: Observable<List<String>> get() {
        return cardIdsRelay
    }

    override fun getPayableAccounts(): Observable<List<BCUiPayableAccount>> {
        return payableAccountsRelay
    }

    // Reads the index persisted in tokenManager, not the relay. Selecting "DEFAULT_CARD" never
    // writes it, so the result can differ from currentCardIndex.
    override fun getCurrentCardIndex(): Int {
        return tokenManager.lastCardIndex
    }

    override val currentCardIndex: Observable<Int> get() = currentCardIndexRelay

    // Delegates to tokenManager.
    override fun isDefaultCardAvailable(): Boolean {
        return tokenManager.isShowDefaultCard()
    }

    // Hidden only when the config explicitly sets isVasView to false. A missing config or a null
    // flag both count as shown.
    override fun showVasWebView(): Boolean {
        return tokenManager.getUiSdkConfig()?.isVasView != false
    }

    @Throws(BCTokenException::class)
    override fun getCurrentPayableAccount(): BCUiPayableAccount? {
        // Falls back to an empty key when no card is selected, so the map lookup misses and the
        // result is null.
        return if (canPay()) {
            cardModelsRelay.value?.get(getCurrentCardId() ?: "")?.card?.toPayableAccount()
        } else null
    }

    // Unlike canPay(), this ignores the selected card and the camera button config and lists every
    // payable card. It returns an empty list when the relay holds no value.
    override fun getCurrentPayableAccounts(): List<BCUiPayableAccount> {
        return cardModelsRelay.value?.values?.filter { it.canPay() }?.mapNotNull { it.card }?.map { it.toPayableAccount() } ?: emptyList()
    }

    // Callers run updatePayment first, which selects the payment's card, so the contract id in the
    // tracking event belongs to that card.
    private fun notifyPaymentFailed() {
        notificationRepository.post(BCUiTrackingEventOnPaymentFailed(getCurrentContractId()))
        deviceService.playSound(DeviceServiceImpl.SoundType.NO.name)
        deviceService.vibrate()
    }

    // Mirrors notifyPaymentFailed, but posts the success event and plays the YES sound.
    private fun notifyPaymentSucceeded() {
        notificationRepository.post(BCUiTrackingEventOnPaymentSuccessful(getCurrentContractId()))
        deviceService.playSound(DeviceServiceImpl.SoundType.YES.name)
        deviceService.vibrate()
    }

    private fun sendNotificationOnMerchantTokenUpdated() {
        notificationRepository.post(BCUiTrackingEventOnMerchantTokenStateUpdated(getCurrentContractId()))
    }

    internal fun sendNotificationOnPaymentConfirmed() {
        notificationRepository.post(BCUiTrackingEventOnConfirmPayment(getCurrentContractId()))
    }

    // Emits the id before computing the index. cardIds is derived from a BehaviorRelay, so
    // blockingFirst returns the current map at once. For ids [B, A], selecting A gives index 1,
    // and an id that is not in the map gives -1. The index is persisted only for real cards, never
    // for the placeholder.
    private fun selectCard(cardId: CardId) {
        currentCardIdRelay.accept(cardId)
        val index = cardIds.blockingFirst().indexOf(cardId)
        currentCardIndexRelay.accept(index)
        if (cardId != "DEFAULT_CARD") tokenManager.setCardIndex(index)
    }

    // Every branch needs a selected card and throws without one.
    private fun subscribeBluebuyEvents() {
        notificationRepository.bluebuyViewEvent.subscribeIO { bluebuyViewEvent ->
            when (bluebuyViewEvent) {
                is BCUiBluebuyViewEventOnRequestPayment -> {
                    val cardId = getCurrentCardId() ?: throw Exception("No card selected!")
                    // The identifier Long.MIN_VALUE makes cancelPayment run the model's
                    // cancelledAction instead of asking tokenManager to cancel.
                    updatePayment(
                        cardId = cardId,
                        paymentState = PaymentStateConfirm(
                            paymentOverlayModel = bluebuyViewEvent.paymentData.toPaymentModel(),
                            identifier = Long.MIN_VALUE,
                        )
                    )
                }
                BCUiBluebuyViewEventOnSuccess -> {
                    val cardId = getCurrentCardId() ?: throw Exception("No card selected!")
                    // Acts only if the current card already holds a PaymentModel. The state that
                    // updatePayment stores is applied asynchronously, so a success that arrives
                    // before that write is dropped.
                    getPaymentModel(cardId)?.let { paymentOverlayModel ->
                        val paymentState = PaymentStateSuccess(paymentOverlayModel = paymentOverlayModel)
                        updatePayment(cardId, paymentState)
                        scheduleSuccessNotification(paymentOverlayModel)
                        notifyPaymentSucceeded()
                    }
                }
                is BCUiBluebuyViewEventOnError -> {
                    val cardId = getCurrentCardId() ?: throw Exception("No card selected!")
                    // The error model is built by PaymentModel.withError from the event's error
                    // and payment data, not by createPaymentModel.
                    updatePayment(
                        cardId,
                        PaymentStateError(
                            paymentOverlayModel = PaymentModel.withError(
                                bluebuyViewEvent.error,
                                bluebuyViewEvent.paymentData,
                            )
                        )
                    )
                    notifyPaymentFailed()
                }
            }
        }
    }

    // Two chained combineLatest stages. The first builds the raw header from the selected card and
    // the model map. The second applies the wallet lock. Nothing is emitted until
    // currentCardIdRelay has a value.
    private fun setupHeaderStreams() {
        // CardHeaderModel
        val cardHeaderFlow = Observable.combineLatest(
            currentCardIdRelay.distinctUntilChanged(),
            cardModelsRelay
        ) { cardId: String, cardsState: CardModels ->
            Nullable(
                if (tokenManager.getUiSdkConfig()?.isCardHeader != false) {
                    // The header is null when the config disables it or the selected id has no
                    // model.
                    cardsState[cardId]?.let { card ->
                        CardHeaderModel(
                            cardName = if (tokenManager.getUiSdkConfig()?.isCardHeaderLogo != false) card.card?.displayName else null,
                            showScanButton = if (tokenManager.getUiSdkConfig()?.isCardHeaderCameraButton != false) {
                                // The scan button is hidden when its config flag is false, or when
                                // the card is onboarding or suspended. It is disabled while a
                                // payment state is shown or the barcode is expired or in error,
                                // and enabled otherwise. For example, an active card with a loaded
                                // barcode and no payment gives ENABLED, and the same card with a
                                // PaymentStateConfirm gives DISABLED.
                                if (card.card?.state != BCCardState.ONBOARDING) {
                                    if (card.card?.state != BCCardState.SUSPENDED) {
                                        if (card.paymentState == null && card.barcodeState != BarcodeStateExpired && card.barcodeState != BarcodeStateError) {
                                            CardHeaderModel.IconState.ENABLED
                                        } else {
                                            CardHeaderModel.IconState.DISABLED
                                        }
                                    } else {
                                        CardHeaderModel.IconState.HIDDEN
                                    }
                                } else {
                                    CardHeaderModel.IconState.HIDDEN
                                }
                            } else {
                                CardHeaderModel.IconState.HIDDEN
                            },
                            showWarningButton = card.card?.overlay?.let {
                                when (it.type) {
                                    BCOverlayType.WARNING -> CardHeaderModel.IconState.ENABLED
                                    else -> CardHeaderModel.IconState.HIDDEN
                                }
                            } ?: CardHeaderModel.IconState.HIDDEN,
                            showSettingsButton = if (!tokenManager.isShowCardSettings()) CardHeaderModel.IconState.HIDDEN else
                                if (card.paymentState == null && card.barcodeState != BarcodeStateExpired && card.barcodeState != BarcodeStateError
                                ) CardHeaderModel.IconState.ENABLED else CardHeaderModel.IconState.DISABLED,
                        )
                    }
                } else null
            )
        }
        // Re-runs on every wallet state change and every raw header. The card name and warning
        // button pass through unchanged.
        val lockedHeaderFlow = Observable.combineLatest(
            walletState.distinctUntilChanged(),
            cardHeaderFlow
        ) { walletLockState: WalletState, cardHeaderState: Nullable<CardHeaderModel> ->
            Nullable(
                cardHeaderState.value?.let { header ->
                    CardHeaderModel(
                        cardName = header.cardName,
                        showScanButton = lockIconState(header.showScanButton, walletLockState),
                        showWarningButton = header.showWarningButton,
                        showSettingsButton = lockIconState(header.showSettingsButton, walletLockState),
                    )
                }
            )
        }
        // Pushed on the main thread, since the header drives UI.
        lockedHeaderFlow
            .subscribeMain { currentCardHeaderRelay.accept(it) }
    }

    // Enabled header buttons are disabled while the wallet is locked
    private fun lockIconState(
        iconState: CardHeaderModel.IconState,
        walletLockState: WalletState
    ): CardHeaderModel.IconState =
        if (iconState == CardHeaderModel.IconState.ENABLED) {
            // For example, ENABLED with WalletStateLocked becomes DISABLED. DISABLED or HIDDEN
            // pass through whatever the lock state is.
            when (walletLockState) {
                WalletStateUnlocked -> CardHeaderModel.IconState.ENABLED
                is WalletStateLocked -> CardHeaderModel.IconState.DISABLED
            }
        } else iconState

    // A reset first sets initialLoad back, and then goes through the same 250 ms debounce as
    // reload requests, so a burst of resets and reloads causes one sync. Syncing runs only while
    // tokenManager is unlocked, in GlobalScope because syncCards suspends.
    private fun subscribeReloadRequests() {
        cardsResetRelay.subscribeIO { initialLoad.set(true) }
        Observable.merge(forceReloadCards, cardsResetRelay)
            .debounce(250, TimeUnit.MILLISECONDS).subscribeIO {
                GlobalScope.launch {
                    if (tokenManager.isUnlocked) {
                        syncCards()
                    }
                }
            }
    }

    // Checks the barcode expiry of all cards every ten seconds
    private fun startCardPolling() {
        // The interval fires at once and then every 10 s. withLatestFrom reads the map current at
        // each tick, so ticks before any cards exist see the empty default map.
        Observable.interval(0, 10000, TimeUnit.MILLISECONDS, Schedulers.io())
            .withLatestFrom(
                cardModelsRelay,
                BiFunction<Long, CardModels, Collection<CardModel>> { _, cardModels -> cardModels.values }
            )
            .subscribeIO { cards ->
                cards.forEach { card ->
                    card.updateExpiryState()
                    // Any expired barcode locks the wallet with no card id and no confirmation
                    // flag.
                    if (card.barcodeState == BarcodeStateExpired) {
                        walletStateRelay.accept(WalletStateLocked())
                    }
                }
                // Re-emits the map even if no expiry changed, so header and cell observers
                // recompute. Nothing is emitted while tokenManager is locked.
                republishCards()
            }
    }

    private fun createNotificationChannel() {
        // Delegates channel setup to NotificationService with this repository's context.
        notificationService.createNotificationChannel(context)
    }

    private fun subscribePinAndCardEvents() {
        // Both PIN verification kinds trigger a debounced sync and reset syncState. Payment
        // updates then wait for that sync to begin. The wallet is unlocked and every model is
        // reset. The resets run inside this handler, before the 250 ms debounce lets the sync
        // start.
        notificationRepository.pinViewEvent.subscribeIO { event ->
            when (event) {
                is BCUiPinViewEventOnPinVerified, is BCUiPinViewEventOnPinVerifiedWithBiometrics -> {
                    cardsResetRelay.accept(Unit)
                    syncState.value = CardLoadState.NOT_STARTED
                    walletStateRelay.accept(WalletStateUnlocked)
                    cardModelsRelay.value?.values?.forEach { card ->
                        card.reset()
                    }
                }
                is BCUiPinViewEventOnPinCreated -> {
                    // Creating a PIN only schedules a sync and leaves the wallet state and the
                    // models as they are.
                    cardsResetRelay.accept(Unit)
                }
                else -> {}
            }
        }
        notificationRepository.cardViewEvent.subscribeIO { event ->
            when (event) {
                is BCUiCardViewEventOnCardChanged -> {
                    // A change event without a card id is ignored.
                    event.cardId?.let { selectCard(it) }
                }

                is BCUiCardViewEventOnWarningClicked -> {
                    // Toggles the overlay of the selected card in place, so the map has to be
                    // republished for the header to see it.
                    getCurrentCardId()?.let { cardId ->
                        cardModelsRelay.value?.get(cardId)?.toggleOverlay(event.forceHide)
                        republishCards()
                    }
                }
                else -> {}
            }
        }
    }

    private fun setupPayment() {
        // The callback object handles every payment, token burn and merchant token event for all
        // cards, and routes each one through updatePayment.
        tokenManager.setPaymentCallback(object : BCTokenPaymentCallback {
            override fun onPaymentDidSucceed(card_id: String, amount: Int, currencyCode: String, currencySymbol: String, merchant: String, transactionId: String, currencyExchangeJson: String?) {
                // After the success overlay the order is: optional system notification, tracking
                // event with sound and vibration, then the m-commerce success event, posted only
                // if the current barcode is still loaded, and finally a mini-app result.
                createPaymentModel(amount, currencyCode, currencySymbol, merchant).also { paymentOverlayModel ->
                    updatePayment(card_id, PaymentStateSuccess(paymentOverlayModel))

                    scheduleSuccessNotification(paymentOverlayModel)

                    notifyPaymentSucceeded()

                    if (settingsRepository.mCommerceData != null) {
                        getCurrentBarcode()?.let {
                            notificationRepository.post(BCUICardViewEventOnMCommerceSuccess(barcode = it))
                        }
                    }
                    // showMiniAppResult clears miniAppData, so each stored mini-app request gets
                    // one result only.
                    settingsRepository.miniAppData?.let { showMiniAppResult(it.xSuccess) }
                }
            }

            override fun onPaymentDidFail(card_id: String, amount: Int, currencyCode: String, currencySymbol: String, merchant: String, transactionId: String, currencyExchangeJson: String?) {
                // The failure overlay keeps the amount, currency and merchant reported by
                // tokenManager.
                updatePayment(
                    card_id,
                    PaymentStateError(
                        createPaymentModel(
                            amount = amount,
                            currencyCode = currencyCode,
                            currencySymbol = currencySymbol,
                            merchant = merchant,
                        )
                    )
                )

                notifyPaymentFailed()

                // Posted only while m-commerce data is present, with a generic localized error
                // text.
                if (settingsRepository.mCommerceData != null) {
                    notificationRepository.post(
                        BCUICardViewEventOnMCommerceError(
                            BCUiGenericError(
                                context.getString(
                                    R.string.bcui_paymentoverlay_error
                                )
                            )
                        )
                    )
                }
                settingsRepository.miniAppData?.let { showMiniAppResult(it.xError) }
            }

            override fun onReceiveNotification(
                card_id: String,
                identifier: Long,
                title: String,
                message: String,
                notificationType: BCNotificationType
            ) {
                TODO("Backend notification -> Not yet implemented")
            }

            // The identifier is stored in the state so approvePayment and cancelPayment can pass
            // it back to tokenManager. Confirming both approves and posts the confirmation
            // tracking event.
            override fun onRequestPaymentConfirmation(
                card_id: String,
                identifier: Long,
                tokenRequired: Boolean,
                amount: Int,
                currencyCode: String,
                currencySymbol: String,
                merchant: String,
                acceptTips: Boolean,
                tips: IntArray?,
                transactionType: BCTransactionType,
                currencyExchangeJson: String?,
            ) {
                updatePayment(
                    cardId = card_id,
                    paymentState = PaymentStateConfirm(
                        paymentOverlayModel = createPaymentModel(
                            amount = amount, currencyCode = currencyCode,
                            currencySymbol = currencySymbol,
                            merchant = merchant,
                            confirmedAction = {
                                approvePayment(card_id)
                                sendNotificationOnPaymentConfirmed()
                            }
                        ),
                        identifier = identifier,
                    )
                )
            }

            // Finds the first card whose loaded barcode equals the burned token. If none matches,
            // or the match has no card, nothing happens. isFinal is only logged.
            override fun onTokenBurned(token: String, isFinal: Boolean) {
                BCLog.d("CardRepositoryImpl", "Token burned $token -> $isFinal")
                cardModelsRelay.value?.values?.toList()?.firstOrNull { cardModel ->
                    cardModel.barcodeState.let { it is BarcodeStateLoaded && it.barcode.onlineLongCode == token }
                }?.let { cardModel ->
                    cardModel.card?.id?.let { cardId ->
                        notificationRepository.post(
                            BCUICardViewEventOnTokenBurned
                        )

                        // The event is posted before the overlay state is stored, which itself
                        // waits for syncState.
                        updatePayment(
                            cardId,
                            PaymentStateTokenBurned(
                                paymentOverlayModel = createPaymentModel(
                                    amount = Int.MIN_VALUE,
                                    currencyCode = null,
                                    currencySymbol = null,
                                    merchant = "",
                                    headerMessage = context.getString(R.string.bcui_paymentoverlay_tokenBurnedHeader),
                                )
                            )
                        )
                    }
                }
            }

            // Confirming calls approveMerchantTokenPayment, which locks the wallet and starts the
            // 20 s timer while the outcome is pending.
            override fun onRequestMerchantTokenConfirmation(
                cardId: String,
                identifier: Long,
                message: String,
                amount: Int,
                currencyCode: String,
                currencySymbol: String,
                merchant: String,
                merchantToken: String,
            ) {
                updatePayment(
                    cardId,
                    PaymentStateMerchantTokenConfirm(
                        paymentOverlayModel = createPaymentModel(
                            amount = amount, currencyCode = currencyCode,
                            currencySymbol = currencySymbol,
                            merchant = merchant,
                            confirmedAction = {
                                approveMerchantTokenPayment(cardId)
                            }
                        ),
                        identifier = identifier,
                        message = message,
                    )
                )
            }

            override fun onMerchantTokenUpdate(merchantTokenMessage: BCMerchantTokenMessage) {
                // Updates without a card id are ignored. Each branch puts the server's header and
                // footer text into the model, with the footer in the merchant slot.
                merchantTokenMessage.cardId?.let { cardId ->
                    when (merchantTokenMessage.state) {
                        // Neither the timer nor merchantTokenCardId is touched here.
                        BCMerchantTokenState.USER_DECLINED -> {
                            updatePayment(
                                cardId,
                                PaymentStateError(
                                    createPaymentModel(
                                        amount = Int.MIN_VALUE,
                                        currencyCode = null,
                                        currencySymbol = null,
                                        headerMessage = merchantTokenMessage.headerMessage ?: "",
                                        merchant = merchantTokenMessage.footerMessage ?: "",
                                    ),
                                    true
                                )
                            )
                            notifyPaymentFailed()
                        }
                        // Cancels the timer first and clears the pending id, so a timeout firing
                        // later cannot overwrite the success overlay.
                        BCMerchantTokenState.USER_CONFIRMED -> {
                            merchantTokenPaymentTimer.cancel()
                            merchantTokenCardId = null
                            updatePayment(
                                cardId,
                                PaymentStateSuccess(
                                    createPaymentModel(
                                        amount = Int.MIN_VALUE,
                                        currencyCode = null,
                                        currencySymbol = null,
                                        headerMessage = merchantTokenMessage.headerMessage ?: "",
                                        merchant = merchantTokenMessage.footerMessage ?: "",
                                    ),
                                    true
                                )
                            )
                            notifyPaymentSucceeded()
                        }
                        // Shows the revoked overlay and signals failure.
                        BCMerchantTokenState.REVOKED -> {
                            updatePayment(
                                cardId,
                                PaymentStateMerchantTokenRevoked(
                                    paymentOverlayModel = createPaymentModel(
                                        amount = Int.MIN_VALUE,
                                        currencyCode = null,
                                        currencySymbol = null,
                                        headerMessage = merchantTokenMessage.headerMessage ?: "",
                                        merchant = merchantTokenMessage.footerMessage ?: "",
                                    )
                                )
                            )
                            notifyPaymentFailed()
                        }
                        // An active or missing state becomes a message overlay instead of a
                        // success or error overlay, and only the merchant token tracking event is
                        // posted.
                        BCMerchantTokenState.ACTIVE, null -> {
                            val paymentModel = PaymentMessageModel(
                                headerMessage = merchantTokenMessage.headerMessage ?: "",
                                footerMessage = merchantTokenMessage.footerMessage ?: "",
                                isRevoked = merchantTokenMessage.state == BCMerchantTokenState.REVOKED
                            )
                            updatePayment(cardId, PaymentStateMessage(paymentModel))
                            sendNotificationOnMerchantTokenUpdated()
                        }
                        else -> {
                        }
                    }
                }
            }

            override fun onRecurringTokenConfirmationRequest(payload: String) {}

            override fun onRecurringTokenConfirmationTimeout(payload: String) {}

            override fun onDMSAuthorization(dmsEvent: BCTokenDMSEvent) {}
        })
    }

    // Goes through the debounce in subscribeReloadRequests, unlike loadCards.
    override fun reloadCards() = forceReloadCards.accept(Unit)

    override fun loadCards(scope: CoroutineScope) {
        // Syncs at once in the caller's scope, without debounce, and only while tokenManager is
        // unlocked.
        scope.launch { if (tokenManager.isUnlocked) syncCards() }
    }

    // Re-emits the same map instance. BehaviorRelay passes it on although the reference is
    // unchanged, and derived streams recompute. getCardModel's distinctUntilChanged then drops
    // unchanged cell models.
    internal fun republishCards() {
        if (tokenManager.isUnlocked) {
            cardModelsRelay.value?.let {
                cardModelsRelay.accept(it)
            }
        }
    }

    override fun resetCurrentCardIndex() {
        // With ids [A, B, C], a stored index of 1 selects B. An index of 5 or -1, or an empty
        // list, leaves the selection unchanged.
        val cardIds = cardIds.blockingFirst()
        if (cardIds.isNotEmpty()) {
            val cardIndex = tokenManager.lastCardIndex
            if (cardIndex >= 0 && cardIndex < cardIds.size) {
                val cardId = cardIds[cardIndex]
                selectCard(cardId)
            }
        }
    }

    override suspend fun getOnboardingUrl(): String? {
        return try {
            // With no custom provider the parameter is empty and the URL is returned as fetched.
            // Any failure gives null.
            val nonceParam = providerRepository.getCustomOnboardingProvider()?.customOnboardingUrlParam.orEmpty()
            val url = awaitCallback<String> { tokenManager.getNewCardUrl(it) }
            url + nonceParam
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getVasWebViewUrl(): String {
        return try {
            // Any failure gives an empty string.
            awaitCallback { tokenManager.getBottomSheetWebViewUrl(it) }
        } catch (e: Exception) {
            ""
        }
    }

    override fun onMCommerceBarcodeRequest(paymentModel: PaymentModel) = run {
        // Long.MAX_VALUE differs from Long.MIN_VALUE, so cancelling this confirmation takes the
        // tokenManager path in cancelPayment. Throws when no card is selected.
        val cardId = getCurrentCardId() ?: throw Exception("No card selected!")
        updatePayment(
            cardId,
            PaymentStateConfirm(
                paymentOverlayModel = createPaymentModel(
                    amount = paymentModel.amount,
                    currencyCode = paymentModel.currency.currencyCode,
                    currencySymbol = paymentModel.currency.currencySymbol,
                    merchant = paymentModel.merchant,
                    confirmedAction = {
                        approvePayment(cardId)
                        sendNotificationOnPaymentConfirmed()
                    },
                ),
                identifier = Long.MAX_VALUE,
            ),
        )
    }

    override fun createSettings(settings: BCCardMenu?): BCCardMenu {
        // A null menu becomes an empty one. When custom items exist but there is no wallet
        // section, a section named "-" with no items is created so the items have a place to go.
        // Custom items are then appended after any existing ones. Without custom items the menu is
        // returned unchanged.
        var createdSettings = settings ?: BCCardMenu(null, null)
        val providedList = providerRepository.getSettingsProvider()?.getCustomSettings()

        if (providedList != null && createdSettings.walletSection == null) {
            createdSettings = BCCardMenu(
                BCCardMenuSection(uniqueId = null, displayName = "-", items = LinkedList<BCCardMenuSectionItem>()),
                createdSettings.cardSection
            )
        }
        providedList?.let { list -> createdSettings.walletSection?.let { createdSettings = createdSettings.copy(walletSection = it.copy(items = it.items.orEmpty() + list)) } }
        return createdSettings
    }

    override suspend fun getCardMenu(): BCCardMenu {
        return try {
            // Any failure gives an empty menu. The card section is reversed in both cases, and a
            // null section stays null.
            awaitCallback { tokenManager.requestCardMenus(it) }
        } catch (exception: Exception) {
            BCCardMenu(null, null)
        }.run {
            BCCardMenu(this.walletSection, this.cardSection?.reversed())
        }
    }

    override fun getCardModel(cardId: String): Observable<CardCellModel> {
        // The loading flag is always false while a default card is available. An id with no model
        // throws inside map, which ends this observable with an error.
        return cardModelsRelay.map { cards ->
            cards.values.find { (it.card?.id ?: "DEFAULT_CARD") == cardId }?.getCardCellModel(
                context,
                cards.size,
                if (isDefaultCardAvailable()) false else loadingRelay.value ?: false,
            ) ?: throw Exception("Card model for card with id $cardId not found!")
        }.distinctUntilChanged()
    }

    override suspend fun shouldAutoStartOnboarding(): Boolean {
        // Suspends until the online sync has succeeded or failed. MutableStateFlow replays its
        // value, so it returns at once if that already happened. The result is true only after a
        // successful sync in which every model lacks a card, meaning only the placeholder exists,
        // or when the relay holds no map.
        return syncState
            .filter { it == CardLoadState.ONLINE_CARDS || it == CardLoadState.ONLINE_CARDS_FAILED }
            .map { status ->
                status == CardLoadState.ONLINE_CARDS &&
                    (cardModelsRelay.value?.values?.all { it.card == null } ?: true)
            }
            .first()
    }

    override suspend fun processQrCode(cardId: String, qrCode: String, miniAppId: String?): BCTokenQRCodeResponse {
        // The barcode is read from the given card, not the selected one. When it is not loaded an
        // empty string is sent. A null callback result raises the exception below.
        val barcode =
            (cardModelsRelay.value?.get(cardId)?.barcodeState as? BarcodeStateLoaded)?.barcode?.onlineLongCode
        return awaitCallback<BCTokenQRCodeResponse> {
            if (miniAppId == null) tokenManager.postQRCode(qrCode, barcode.orEmpty(), it) else tokenManager.postQRCode(
                qrCode,
                barcode.orEmpty(),
                miniAppId,
                it
            )
        }
            ?: throw Exception(
                "INVALID DATA: No card found with given cardId or no valid barcode found or the barcode is expired."
            )
    }

    override suspend fun removeCard(cardId: String) {
        // Does nothing for an unknown id or the placeholder. It waits for tokenManager but does
        // not reload cards or touch the map itself.
        cardModelsRelay.value?.get(cardId)?.card?.let { card ->
            awaitCallback<Boolean> { tokenManager.removeCard(card.reference, it) }
        }
    }

    override fun cancelPayment(cardId: String) {
        // Only confirmation states can be cancelled. Any other state, or an unknown card, is
        // ignored.
        cardModelsRelay.value?.get(cardId)?.let { cardModel ->
            when (val paymentState = cardModel.paymentState) {
                is PaymentStateConfirm -> {
                    (paymentState.paymentOverlayModel as? PaymentModel)?.let {
                        updatePayment(cardId, PaymentStateCancelled(it))
                    }
                    // Long.MIN_VALUE marks a confirmation started by the bluebuyViewEvent stream,
                    // which is cancelled through the current card's model action instead of
                    // tokenManager.
                    if (paymentState.identifier == Long.MIN_VALUE) {
                        val currentCardId = getCurrentCardId() ?: throw Exception("No card selected!")
                        getPaymentModel(currentCardId)?.cancelledAction?.invoke()
                    } else {
                        (cardModel.barcodeState as? BarcodeStateLoaded)?.barcode?.onlineLongCode?.let { barcode ->
                            GlobalScope.launch {
                                awaitCallback<Boolean> {
                                    tokenManager.cancelPayment(
                                        paymentState.identifier,
                                        barcode,
                                        it,
                                    )
                                }
                            }
                        }

                        // Follows the same m-commerce and mini-app reporting as the success and
                        // failure callbacks.
                        if (settingsRepository.mCommerceData != null) {
                            notificationRepository.post(BCUICardViewEventOnMCommerceCancelled)
                        }
                        settingsRepository.miniAppData?.let { showMiniAppResult(it.xCancel) }
                    }
                }
                is PaymentStateMerchantTokenConfirm -> {
                    (paymentState.paymentOverlayModel as? PaymentModel)?.let {
                        updatePayment(
                            cardId,
                            PaymentStateMerchantTokenCancelled(it)
                        )
                    }
                    // Declining a merchant token request still waits for the final state. The
                    // timer shows a timeout error if no confirmation arrives within 20 s.
                    merchantTokenCardId = cardId
                    merchantTokenPaymentTimer.start()
                    GlobalScope.launch {
                        awaitCallback<Boolean> { tokenManager.cancelMerchantTokenRequest(paymentState.identifier, it) }
                    }
                }
                else -> {}
            }
        }
    }

    @Throws(BCTokenException::class)
    override fun canPay(): Boolean {
        // Requires the camera button flag to be exactly true, so a missing config or a null flag
        // means no payment. This differs from the header, where a null flag counts as shown.
        if (tokenManager.getUiSdkConfig()?.isCardHeaderCameraButton == true) {
            return cardModelsRelay.value?.get(getCurrentCardId() ?: "")?.canPay() ?: false
        }
        return false
    }

    private fun updatePayment(cardId: CardId, paymentState: PaymentState) {
        // Selects the card, locks the wallet and posts the confirmation event synchronously.
        // Storing the state itself is deferred.
        selectCard(cardId)
        // Only confirmation states ask the user to act. Every other state finishes the
        // confirmation.
        val isConfirm = paymentState is PaymentStateConfirm || paymentState is PaymentStateMerchantTokenConfirm
        walletStateRelay.accept(WalletStateLocked(cardId, isConfirm))
        if (!isConfirm) {
            notificationRepository.post(BCUICardViewEventOnUserConfirmationFinished)
        } else {
            notificationRepository.post(BCUICardViewEventOnUserConfirmationRequired)
        }

        // The payment state is applied once the first card sync has started
        GlobalScope.launch {
            // If syncState has already passed NOT_STARTED, the state is written at once on the
            // coroutine. Otherwise it waits for the next sync, so states posted right after PIN
            // verification land on the freshly synced models.
            syncState
                .filter { it != CardLoadState.NOT_STARTED }
                .take(1)
                .collect {
                    cardModelsRelay.value?.get(cardId)?.paymentState = paymentState
                    republishCards()
                }
        }
    }

    private suspend fun syncCards() {
        // Offline cards are shown first, so the UI has cards before the network answers. The two
        // phases fail independently.
        loadingRelay.accept(true)
        var offlineCards = emptyList<BCCard>()
        try {
            // A failure here leaves offlineCards empty and skips setting OFFLINE_CARD. The online
            // phase still runs.
            offlineCards = tokenManager.getOfflineCards().reversed()
            updateCards(cards = offlineCards, selectedCardId = null)
            syncState.value = CardLoadState.OFFLINE_CARD
        } catch (exception: Exception) {
            Timber.e(exception)
        }
        try {
            // Reversed like the offline list, so ids and indexes follow the same order.
            val newCards = awaitCallback<List<BCCard>> { tokenManager.getCards(it) }.reversed()
            newCards.forEach { newCard ->
                val oldCard = cardModelsRelay.value?.values
                    ?.map { it.card }
                    ?.firstOrNull { it?.id == newCard.id }
                // A card seen before as inactive and now active counts as a completed onboarding.
                // Cards that are new in this sync never trigger it.
                if (oldCard != null && !oldCard.isActive && newCard.isActive) {
                    notificationRepository.post(
                        BCUiTrackingEventOnOnboardingCompleted(
                            newCard.contractId
                        )
                    )
                }
            }
            // Fires when the online list is empty but the offline list was not.
            if (newCards.isEmpty() && offlineCards.isNotEmpty()) {
                notificationRepository.post(BCUiTrackingEventOnLastCardDeleted)
            }
            // The first online card missing from the current map. After the offline phase the map
            // already holds the offline cards, so only cards absent offline count as new.
            val newCardId = newCards
                .firstOrNull { cardModelsRelay.value?.containsKey(it.id) == false }?.id
            // For example, with ids [A, B, C] where C is current and the new cards are [A, B],
            // currentIndex 2 gives index 1 and selects B. If A is current and the new cards are
            // [B, C], index 0 selects B. A null result keeps the current selection.
            val selectedCardId = if (newCards.isEmpty()) {
                "DEFAULT_CARD"
            } else {
                getCurrentCardId()?.let { currentId ->
                    if (currentId != "DEFAULT_CARD" && !newCards.any { card -> card.id == currentId }) {
                        // The current card is gone, select the card before it
                        val currentIndex =
                            cardIds.blockingFirst().indexOf(currentId)
                        newCards[minOf(max(currentIndex - 1, 0), newCards.size - 1)].id
                    } else {
                        null
                    }
                }
            }
            // getAndSet clears the flag atomically. On the first successful load loading stays
            // true, and later loads set it false.
            if (initialLoad.getAndSet(false).not()) {
                loadingRelay.accept(false)
            }
            // A card that is not yet in the map takes priority, so a newly added card becomes the
            // selected one. Otherwise selectedCardId applies, and it is null when the current card still
            // exists.
            updateCards(cards = newCards, selectedCardId = newCardId ?: selectedCardId)
            // Setting ONLINE_CARDS releases shouldAutoStartOnboarding and any updatePayment still
            // waiting.
            syncState.value = CardLoadState.ONLINE_CARDS
            notificationRepository.post(BCUiCardViewEventOnOnlineBarcodeSyncCompleted)
        } catch (exception: Exception) {
            Timber.e(exception)
            loadingRelay.accept(false)
            // When the offline phase also produced nothing, a placeholder model is created so the
            // UI has a card to show.
            if (offlineCards.isEmpty()) updateCards(cards = emptyList(), selectedCardId = null)
            syncState.value = CardLoadState.ONLINE_CARDS_FAILED
        }
    }

    // The map is rebuilt from the given cards, so cards no longer listed are dropped. Surviving
    // ones are merged through mergeWithCard, not recreated. An empty list yields one null entry,
    // which becomes the "DEFAULT_CARD" placeholder.
    private suspend fun updateCards(
        cards: List<BCCard?>,
        selectedCardId: CardId?,
    ) {
        (cards.ifEmpty { listOf(null) })
            .map { card ->
                val cardId = card?.id ?: "DEFAULT_CARD"
                cardId to (cardModelsRelay.value?.get(cardId)
                    ?.mergeWithCard(card)
                    ?: CardModel(card = card))
            }
            .toMap().apply {
                cardModelsRelay.accept(this.toMutableMap())
            }
        // Selection runs after the new map is emitted, so selectCard finds the id in cardIds.
        selectedCardId?.let {
            selectCard(it)
        }
        // Barcodes are fetched after every card update, offline or online.
        syncBarcodes()
    }

    private suspend fun syncBarcodes() {
        // Barcodes are fetched one card at a time. Only active cards whose barcode is not loaded
        // or failed are requested. A failed barcode stays in its error state during the retry, and
        // only a not-loaded one moves to loading.
        cardModelsRelay.value?.values?.forEach { model ->
            if ((model.barcodeState == BarcodeStateNotLoaded || model.barcodeState == BarcodeStateError) &&
                model.card != null && model.card.isActive
            ) {
                if (model.barcodeState == BarcodeStateNotLoaded) {
                    model.barcodeState = BarcodeStateLoading
                }
                try {
                    val cardId = model.card.id
                    // updateBarcode writes into the map without emitting. The republish at the end
                    // makes all results visible at once.
                    val output = awaitCallback(BarcodeRequestAction(this, model))
                    updateBarcode(cardId, output)
                } catch (exception: Exception) {
                    updateBarcode(model.card.id, null)
                }
            }
        }
        // During the first pass after construction or a PIN reset, syncCards has not yet set
        // OFFLINE_CARD, so this marks it and posts the barcode sync event once. Later passes skip
        // it.
        if (syncState.value == CardLoadState.NOT_STARTED) {
            syncState.value = CardLoadState.OFFLINE_CARD
            notificationRepository.post(BCUiCardViewEventOnBarcodeSyncCompleted)
        }
        republishCards()
    }

    private fun showMiniAppResult(url: String) {
        // Overlay web views and VAS views get different events. miniAppData is cleared afterwards,
        // so each result is delivered once.
        if (settingsRepository.miniAppData?.isOverlayWebView == true) {
            notificationRepository.post(BCUICardViewEventOnOverlayMiniAppResult(url))
        } else {
            notificationRepository.post(BCUICardViewEventOnVASMiniAppResult(url))
        }
        settingsRepository.miniAppData = null
    }

    private fun scheduleSuccessNotification(paymentOverlayModel: PaymentModel) {
        // Sent only when the config flag is set. If the amount cannot be formatted, an empty
        // string is used.
        if (settingsRepository.config.sendNotificationOnPaymentSuccess) {
            notificationService.schedulePaymentSuccess(
                context, paymentOverlayModel.merchant,
                paymentOverlayModel.currency.formatAmount(paymentOverlayModel.amount) ?: ""
            )
        }
    }

    private fun getPaymentModel(cardId: String): PaymentModel? {
        // Null when no payment state is stored or its overlay model is not a PaymentModel.
        return cardModelsRelay.value?.get(cardId)?.paymentState?.paymentOverlayModel as? PaymentModel
    }

    internal fun approvePayment(cardId: String) {
        // An m-commerce barcode request needs its token and a loaded barcode. Otherwise approval
        // needs both the PaymentStateConfirm identifier and a loaded barcode. Missing pieces make
        // the call a silent no-op.
        cardModelsRelay.value?.get(cardId)?.let {
            val identifier = (it.paymentState as? PaymentStateConfirm)?.identifier
            val barcode = (it.barcodeState as? BarcodeStateLoaded)?.barcode?.onlineLongCode
            val mCommerceData = settingsRepository.mCommerceData
            if (mCommerceData != null && mCommerceData.requestType == MCommerceData.RequestType.BARCODE_REQUEST) {
                mCommerceData.token?.let { barcodeRequestToken ->
                    barcode?.let { barcode ->
                        approveMCommerceBarcodeRequest(barcode, barcodeRequestToken)
                    }
                }
            } else if (identifier != null && barcode != null) {
                // Runs in GlobalScope and ignores the result. The outcome comes back through
                // onPaymentDidSucceed or onPaymentDidFail.
                GlobalScope.launch {
                    awaitCallback<Boolean> {
                        tokenManager.approvePayment(
                            identifier,
                            barcode,
                            0,
                            it,
                        )
                    }
                }
            }
        }
    }

    private fun approveMCommerceBarcodeRequest(barcode: String, token: String) {
        // A successful result is ignored, and only errors are reported, as a generic m-commerce
        // error.
        tokenManager.approvePayment(barcode, token, object : BCTokenManager.BCTokenApproveResultCallback {
            override fun onResult(barcode: String, token: String) {}

            override fun onError(exception: BCTokenException) {
                notificationRepository.post(
                    BCUICardViewEventOnMCommerceError(
                        BCUiGenericError(context.getString(R.string.bcui_paymentoverlay_error))
                    )
                )
            }
        })
    }

    internal fun approveMerchantTokenPayment(cardId: String) {
        // Requires a PaymentStateMerchantTokenConfirm identifier. It unlocks nothing and keeps the
        // wallet locked without a confirmation request, while the timer guards the pending
        // outcome.
        cardModelsRelay.value?.get(cardId)?.let { cardModel ->
            val identifier = (cardModel.paymentState as? PaymentStateMerchantTokenConfirm)?.identifier
            if (identifier != null) {
                walletStateRelay.accept(WalletStateLocked(cardId, false))
                merchantTokenCardId = cardId
                merchantTokenPaymentTimer.start()
                GlobalScope.launch {
                    awaitCallback<Boolean> { tokenManager.approveMerchantTokenRequest(identifier, it) }
                }
            }
        }
    }

    internal fun updateBarcode(cardId: CardId, barcode: BCBarcode?) {
        // Replaces the card's model in place without emitting, so callers must call
        // republishCards. Unknown ids are ignored.
        cardModelsRelay.value?.get(cardId)?.let { cardModel ->
            cardModelsRelay.value?.set(cardId, cardModel.mergeWithBarcode(barcode))
        }
    }

    // A null currency code falls back to "EUR", and the symbol stays as given.
    private fun createPaymentModel(
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String,
        headerMessage: String? = null,
        confirmedAction: (() -> Unit)? = null,
        cancelledAction: (() -> Unit)? = null,
    ) = PaymentModel(
        amount = amount,
        currency = Currency(
            currencyCode = currencyCode ?: "EUR", currencySymbol = currencySymbol
        ),
        merchant = merchant,
        headerMessage = headerMessage,
        // Without a dedicated action, confirming the overlay unlocks the wallet
        confirmedAction = { confirmedAction?.invoke() ?: walletStateRelay.accept(WalletStateUnlocked) },
        cancelledAction = cancelledAction,
    )

    // Order of a sync: NOT_STARTED until the first barcode pass or offline load, OFFLINE_CARD
    // after it, then ONLINE_CARDS or ONLINE_CARDS_FAILED.
    internal enum class CardLoadState {
        NOT_STARTED,
        OFFLINE_CARD,
        ONLINE_CARDS,
        ONLINE_CARDS_FAILED
    }

    companion object
}
