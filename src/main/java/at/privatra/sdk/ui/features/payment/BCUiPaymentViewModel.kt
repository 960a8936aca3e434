/*
 * Drives the payment screen by turning events from the notification repository into navigation
 * requests and dialog requests, which the view consumes through the two public ViewRequest
 * streams. The init block works out the layout flags once from the card repository and the custom
 * layout provider and stores them in BehaviorRelays. It then subscribes one handler per event
 * stream, all held in a single CompositeDisposable that onCleared disposes. Scanned or passed-in
 * codes go through openAndLock, which asks the card repository to process the code and branches on
 * the response action. The mCommerce flow starts in initMCommerce, which chooses a payable
 * account, and shares state with the other handlers through settingsRepository.mCommerceData,
 * accountChosen and a 15-minute timer.
 */
package at.privatra.sdk.ui.features.payment

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.network.BCLog
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.token.BCTokenNoNetworkException
import at.privatra.sdk.token.BCTokenQRCodeResponse
import at.privatra.sdk.token.BCUiSdkConfig
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiGenericError
import at.privatra.sdk.bluecodesdk.business.models.BCUiNetworkError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.business.models.MCommerceData
import at.privatra.sdk.ui.business.models.MiniAppData
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.bluecodesdk.business.models.map
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingStarted
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEvent
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnError
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnRequestPayment
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnSuccess
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEvent
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEventOnClose
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceCancelled
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnOverlayMiniAppResult
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnTokenBurned
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCancelOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnDeleteAccount
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadDeepLink
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadExternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadInternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnReloadBarcode
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnScanClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnSettingsClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.features.genericchooser.GenericChooserFragment
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewEventOnSelected
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanViewEvent
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanViewEventOnClose
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanViewEventOnError
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanViewEventOnScan
import at.privatra.sdk.ui.features.settings.BCUiSettingsFragment
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEvent
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnLoad
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnOnboardingClicked
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEvent
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnClose
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnError
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnLoad
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnOnboarding
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnOverlayWebView
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnPayment
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnScanner
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUiWebViewEvent
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnClose
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnError
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getCloseButton
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.isNullOrEmpty
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderViewModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DismissRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetDialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetWebViewNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEvent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEventForPaymentView
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.RootNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.coroutines.runWithProgress
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Every collaborator comes in through the constructor, so this class creates no repositories of
 * its own.
 */
internal class BCUiPaymentViewModel(
    private val context: Application,
    private val cardRepository: CardRepository,
    private val notificationRepository: NotificationRepository,
    private val providerRepository: ProviderRepository,
    private val settingsRepository: SettingsRepository,
    private val pinRepository: PinRepository,
    private val onboardingService: OnboardingService
): ViewModel() {

    /**
     * Kept private so that only this class can raise requests; the view sees the same object
     * through the read-only navigationRequest.
     */
    private val navigationRequests = ViewRequestImpl<NavigationRequest>()
    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequests

    /**
     * Holds every long-lived subscription made here, including the one-shot and chooser listeners,
     * so that onCleared can end them all in one call.
     */
    private val disposables = CompositeDisposable()

    /**
     * Dialogs and dismiss requests go through this stream, separate from navigation, so the view
     * can handle messages and screen changes apart.
     */
    private val messageRequests = ViewRequestImpl<MessageRequest>()
    val messageRequest: ViewRequest<MessageRequest> = messageRequests

    /**
     * Stays null until the view calls setProgressService, and every progress toggle uses a safe
     * call, so progress is simply not shown before that.
     */
    private var progressService: ProgressService? = null

    /**
     * The layout flags are BehaviorRelays, so a view that subscribes after init still gets the
     * value set in init.
     */
    private val showCardHeader = BehaviorRelay.create<Boolean>()
    private val showCardContainer = BehaviorRelay.create<Boolean>()
    private val showFooterContainer = BehaviorRelay.create<Boolean>()
    /**
     * A plain value read once at construction, not a relay, so later changes in the repository do
     * not reach it.
     */
    private val hasVasWebView = cardRepository.showVasWebView()
    private val showCustomHeader = BehaviorRelay.create<Boolean>()
    private val maximizeCustomHeader = BehaviorRelay.create<Boolean>()
    private val showCustomFooter = BehaviorRelay.create<Boolean>()

    /**
     * Fed by the subscription in init, which maps each current card header to a
     * CardHeaderViewModel.
     */
    private val cardHeaderViewModel = BehaviorRelay.create<CardHeaderViewModel>()
    /**
     * Updated by card-changed events that carry a non-null id and by startMCommerceWithAccount.
     */
    private val currentCardId = BehaviorRelay.create<String>()

    /**
     * Starts as false and is only ever set to true in this class, by a VAS web view error event.
     */
    private val vasWebViewError = BehaviorRelay.createDefault<Boolean>(false)
    /**
     * Reset by initMCommerce and set when the user picks an entry in the account chooser; the
     * chooser's close handler reads it to tell a selection apart from a dismissal.
     */
    private var accountChosen = false

    /**
     * Kept outside disposables so that resetMCommerceState can end the timer on its own; onCleared
     * disposes it separately for the same reason.
     */
    private var mCommerceTimeout: Disposable? = null

    /**
     * Tracks the live chooser listener so that showAccountChooser can take the old one out of
     * disposables before adding a new one.
     */
    private var accountChooserSubscription: Disposable? = null

    init {
        // Maps each emission from the repository into a view model and pushes it into the relay,
        // which acts as the subscriber.
        disposables.add(cardRepository.currentCardHeader
            .map { it.value.let(::CardHeaderViewModel) }
            .subscribe(cardHeaderViewModel))

        // The two flags are exclusive for these app types: USER_SCAN shows the header only,
        // MERCHANT_SCAN shows the container only, and any other type shows neither.
        cardRepository.appType.let { appType ->
            showCardHeader.accept(appType == BCUiSdkConfig.AppType.USER_SCAN)
            showCardContainer.accept(cardRepository.appType == BCUiSdkConfig.AppType.MERCHANT_SCAN)
        }

        // When the VAS web view is shown the footer container is always visible; otherwise it is
        // visible only if a custom footer exists. For example, with no VAS and no custom layout
        // provider the safe call gives null, and null != null is false.
        showFooterContainer.accept(if (!cardRepository.showVasWebView()) providerRepository.getCustomLayoutProvider()
            ?.customFooter != null else true)

        showCustomHeader.accept(providerRepository.getCustomLayoutProvider()
            ?.customHeader != null)

        // True only when a custom header exists, there is no custom footer and there is no VAS web
        // view. Header with footer gives false, and no header at all gives false through the else
        // branch.
        maximizeCustomHeader.accept(if (providerRepository.getCustomLayoutProvider()
                ?.customHeader != null
        ) providerRepository.getCustomLayoutProvider()
            ?.customFooter == null && !cardRepository.showVasWebView() else false)
        // A custom footer is hidden whenever the VAS web view is shown, even if the provider
        // supplies one.
        showCustomFooter.accept(providerRepository.getCustomLayoutProvider()
            ?.customFooter != null && !cardRepository.showVasWebView())

        // Each subscribe call adds a handler for one repository stream. The cardViewEvent stream
        // gets a second, filtered subscriber below that handles only token-burned events.
        subscribeCardEvents()
        subscribeScanEvents()
        subscribeSettingsEvents()
        subscribeBottomSheetEvents()
        subscribeWebViewEvents()
        subscribeVasWebViewEvents()
        subscribeBluebuyEvents()

        // Only navigation events meant for this screen pass the filter, and handleNavigationEvent
        // forwards their wrapped request unchanged.
        disposables.add(notificationRepository.navigationEvent
            .filter(::isNavigationEventForPaymentView)
            .subscribeIO(::handleNavigationEvent))
        // Token-burned events are ignored by handleCardViewEvent and handled only here, where they
        // end the current flow.
        disposables.add(notificationRepository.cardViewEvent
            .filter(::isTokenBurnedEvent)
            .subscribeIO(::handleTokenBurned))
        // Posted after every subscription is in place, so any event that listeners send in reply
        // to it can already reach the handlers.
        notificationRepository.post(BCUiPaymentViewEventPaymentOnboardingReady)

        // Runs last in init so that the flows started by stored URL-scheme codes find all handlers
        // already subscribed.
        handleStartupUrlSchemes()
    }

    /**
     * Disposing the composite also ends the one-shot onboarding listener and the account chooser
     * listener, because both were added to it.
     */
    override fun onCleared() {
        disposables.dispose()
        mCommerceTimeout?.dispose()
        super.onCleared()
    }

    // Subscriptions
    private fun subscribeBluebuyEvents() {
        disposables.add(notificationRepository.bluebuyViewEvent
            .subscribeIO(::handleBluebuyViewEvent))
    }

    private fun subscribeBottomSheetEvents() {
        disposables.add(notificationRepository.bottomSheetViewEvent
            .subscribeIO(::handleBottomSheetViewEvent))
    }

    private fun subscribeCardEvents() {
        disposables.add(notificationRepository.cardViewEvent
            .subscribeIO(::handleCardViewEvent))
    }

    private fun subscribeScanEvents() {
        disposables.add(notificationRepository.scanViewEvent
            .subscribeIO(::handleScanViewEvent))
    }

    private fun subscribeSettingsEvents() {
        disposables.add(notificationRepository.settingsViewEvent
            .subscribeIO(::handleSettingsViewEvent))
    }

    private fun subscribeVasWebViewEvents() {
        disposables.add(notificationRepository.vasWebViewEvent
            .subscribeIO(::handleVasWebViewEvent))
    }

    private fun subscribeWebViewEvents() {
        disposables.add(notificationRepository.webViewEvent
            .subscribeIO(::handleWebViewEvent))
    }

    // Events
    private fun handleCardViewEvent(event: BCUiCardViewEvent) {
        // Routes each card screen event. Events with an empty branch are consumed here without an
        // action; token-burned events are handled by the separate filtered subscription.
        when (event) {
            is BCUiCardViewEventOnLoadInternal -> {
                showVasWebViewSheet(event.url, event.title)
            }
            is BCUiCardViewEventOnLoadExternal -> openExternalBrowser(event.url)
            is BCUiCardViewEventOnLoadDeepLink -> {}
            BCUiCardViewEventOnReloadBarcode -> {
                notificationRepository.post(BCUiPaymentViewEventOnOpenPinView())
            }
            BCUiCardViewEventOnScanClicked -> startOnboardingScanner()
            // Loads the card menu in viewModelScope through runWithProgress with the progress
            // relay (if any), and hands the result to createSettings.
            BCUiCardViewEventOnSettingsClicked -> {
                viewModelScope.launch {
                    val settings = runWithProgress(this, progressService?.progressVisible) {
                        cardRepository.getCardMenu()
                    }.let(cardRepository::createSettings)

                    // An empty or null settings result is treated as a network failure, and an
                    // error sheet is shown with the settings title as the button label.
                    if (!settings.isNullOrEmpty()) {
                        navigationRequests.raise(BottomSheetNavigationRequest(
                            BottomSheetModel(
                                title = context.getString(R.string.bcui_settings_title)
                            ).apply {
                                content = settings
                                    .let(BCUiSettingsFragment.Companion::createInstance)
                            }
                        ))
                    } else {
                        showErrorSheet(
                            btnLabel = context.getString(R.string.bcui_settings_title),
                            errorType = BCUiNetworkError
                        )
                    }
                }
            }
            is BCUiCardViewEventOnWarningClicked -> { }
            is BCUiCardViewEventOnDeleteAccount -> {
                showRemoveCardDialog(
                    cardId = event.cardId,
                    title = context.getCustomString(R.string.bcui_account_delete_title),
                    message = context.getCustomString(R.string.bcui_account_delete_message),
                    confirmButton = context.getCustomString(R.string.bcui_account_delete_button_confirm)
                )
            }
            is BCUiCardViewEventOnCancelOnboarding -> {
                showRemoveCardDialog(
                    cardId = event.cardId,
                    title = context.getString(R.string.bcui_onboarding_cancel_title),
                    message = context.getString(R.string.bcui_onboarding_cancel_message),
                    confirmButton = context.getString(R.string.bcui_onboarding_cancel_button_confirm)
                )
            }
            is BCUiCardViewEventOnCardChanged -> {
                // A null card id is ignored, so the relay keeps the last known id.
                event.cardId?.let(currentCardId::accept)
            }
            is BCUICardViewEventOnMCommerceCancelled,
            is BCUICardViewEventOnMCommerceError,
            is BCUICardViewEventOnTokenBurned -> {}
            is BCUICardViewEventOnOverlayMiniAppResult -> showAndLoadSheet(event.resultUrl, null, 95, null)
            else -> {}
        }
    }

    /**
     * Both the close and the scan results end with a back navigation, so the scanner screen leaves
     * the stack in either case.
     */
    private fun handleScanViewEvent(event: BCUiScanViewEvent) {
        when (event) {
            BCUiScanViewEventOnClose -> {
                dismissFlow()
                navigationRequests.raise(BackNavigationRequest())
            }
            is BCUiScanViewEventOnScan -> {
                // The scanned code is processed before going back; openAndLock also closes the
                // open bottom sheets once processing ends, unless told to keep them.
                openAndLock(event.code)
                navigationRequests.raise(BackNavigationRequest())
            }
            is BCUiScanViewEventOnError -> showErrorSheet(errorType = event.errorType)
        }
    }

    /**
     * Settings events either open a URL in the VAS web view sheet or start onboarding once the
     * settings sheet has closed.
     */
    private fun handleSettingsViewEvent(event: BCUiSettingsViewEvent) {
        when (event) {
            is BCUiSettingsViewEventOnLoad -> {
                showVasWebViewSheet(event.url, event.title)
            }
            is BCUiSettingsViewEventOnOnboardingClicked -> {
                // The listener is registered before DismissBottomSheets is raised so that the
                // close caused by the dismissal can reach it; take(1) makes it run once and then
                // finish.
                disposables.add(notificationRepository.bottomSheetViewEvent
                    .filter(::isBottomSheetCloseEvent)
                    .take(1)
                    .subscribeIO(::handleOnboardingStarted))

                navigationRequests.raise(DismissBottomSheets)
            }
        }
    }

    /**
     * Posts two events in a fixed order: the card view onboarding event and then the tracking
     * event. The close event itself is not used.
     */
    private fun handleOnboardingStarted(event: BottomSheetViewEvent) {
        notificationRepository.post(BCUiCardViewEventOnOnboarding())
        notificationRepository.post(BCUiTrackingEventOnOnboardingStarted)
    }

    /**
     * A close of the mCommerce account chooser never reaches the lock-state branch; any other
     * sheet close asks the pin repository to update its lock state and reloads cards only when
     * that call returns false.
     */
    private fun handleBottomSheetViewEvent(event: BottomSheetViewEvent) {
        when (event) {
            is BottomSheetViewEventOnClose -> {
                if(event.tag == TAG_MCOMMERCE_CARD_CHOOSER) {
                    // If the user picked an account, accountChosen is true and the close is part
                    // of the normal flow, so no cancel event is posted.
                    if(!accountChosen) {
                        notificationRepository.post(BCUICardViewEventOnMCommerceCancelled)
                    }
                } else if (!pinRepository.updateLockState()) {
                    cardRepository.reloadCards()
                }
            }
        }
    }

    private fun handleBluebuyViewEvent(event: BCUiBluebuyViewEvent) {
        when (event) {
            is BCUiBluebuyViewEventOnSuccess -> {
                navigationRequests.raise(DismissBottomSheets)
                navigationRequests.raise(RootNavigationRequest(newRootKey = true))
            }
            is BCUiBluebuyViewEventOnError, is BCUiBluebuyViewEventOnRequestPayment -> {
                navigationRequests.raise(DismissBottomSheets)
                navigationRequests.raise(RootNavigationRequest(newRootKey = true))
            }
        }
    }

    /**
     * Ends any open dialog and sheet and reloads cards through dismissFlow.
     */
    private fun handleTokenBurned(event: BCUiCardViewEvent) {
        dismissFlow()
    }

    private fun handleNavigationEvent(event: NavigationEvent) {
        when (event) {
            is NavigationEventForPaymentView -> navigationRequests.raise(event.navigationRequest)
        }
    }

    /**
     * Routes VAS web view events. Payment events need a card provider: with none set the handler
     * throws, and with one that cannot pay it shows a dialog whose primary action reloads cards.
     */
    private fun handleVasWebViewEvent(event: BCUiVasWebViewEvent) {
        when (event) {
            is BCUiVasWebViewEventOnLoad -> {
                // The event itself decides whether the URL opens in the external browser or in an
                // in-app VAS web view sheet.
                if(event.loadExternal) {
                    openExternalBrowser(event.url)
                } else {
                    showVasWebViewSheet(event.url)
                }
            }
            is BCUiVasWebViewEventOnPayment -> if (providerRepository.getCardProvider()?.canPay ?: throw Exception(NO_CARDSERVICE_AVAILABLE)) {
                val miniAppData = MiniAppData(
                    params = event.paymentParams,
                    isOverlayWebView = event.isOverlayWebView
                )
                // The mini app data is stored in the settings repository before openAndLock runs,
                // so later steps can read it from there.
                settingsRepository.miniAppData = miniAppData
                // keepBottomSheetOpen comes from the mini app data, so the mini app sheet can stay
                // open after the code is processed.
                openAndLock(
                    code = miniAppData.code,
                    keepBottomSheetOpen = miniAppData.keepMiniAppOpen,
                    miniAppId = settingsRepository.miniAppId
                )
            } else {
                messageRequests.raise(DialogRequest(
                    BCUiDialogModel(
                        iconRes = R.drawable.bcui_ic_error,
                        iconTintColorRes = R.color.privatra_blue,
                        title = context.getCustomString(R.string.bcui_miniapp_onboardingError_title),
                        message = context.getCustomString(R.string.bcui_miniapp_onboardingError_message),
                        actions = listOf(
                            context.getCancelButton(),
                            BCUiDialogModel.ActionModel(
                                title = context.getCustomString(R.string.bcui_miniapp_onboardingError_button),
                                type = BCUiDialogModel.ActionModel.Type.PRIMARY
                            ).apply {
                                action = { cardRepository.reloadCards() }
                            }
                        )
                    )
                ))
            }
            is BCUiVasWebViewEventOnOnboarding -> { }
            is BCUiVasWebViewEventOnClose -> {
                dismissFlow()
            }
            is BCUiVasWebViewEventOnOverlayWebView -> showAndLoadSheet(
                event.url,
                event.title,
                event.heightInPercent,
                event.options
            )
            is BCUiVasWebViewEventOnScanner -> startOnboardingScanner()
            is BCUiVasWebViewEventOnError -> vasWebViewError.accept(true)
            else -> {}
        }
    }

    /**
     * A web view error shows an error sheet that closes when clicked; the close event ends the
     * flow.
     */
    private fun handleWebViewEvent(event: BCUiWebViewEvent) {
        when (event) {
            is BCUiWebViewEventOnError -> showErrorSheet(closeOnClick = true, errorType = event.errorType)
            BCUiWebViewEventOnClose -> dismissFlow()
            else -> {}
        }
    }

    /**
     * Branches on the action the token layer returned for a processed code. A success shows a
     * message dialog, and WEBVIEW opens the URL in the external browser only when it is not null.
     */
    private fun handleQrCodeResult(result: BCTokenQRCodeResponse) {
        when (result.action) {
            BCTokenQRCodeResponse.QRCodeAction.SUCCESS -> showMessageDialog(result.title, result.message)
            BCTokenQRCodeResponse.QRCodeAction.WEBVIEW -> result.webViewUrl?.let(::openExternalBrowser)
            BCTokenQRCodeResponse.QRCodeAction.WEBVIEW_INTERNAL -> {
                // The mini app id is stored before any branch, so it is set even when the sheet is
                // not opened.
                settingsRepository.miniAppId = result.miniAppId

                // Only an explicit true demands an active card; false or null opens the sheet
                // straight away.
                if (result.activeCardRequired == true) {
                    // With no card provider the method returns and nothing is shown. With a
                    // provider that cannot pay, a dialog offers to start onboarding.
                    if (providerRepository.getCardProvider()?.canPay ?: return) {
                        // A null web view URL becomes an empty string. The sheet is asked to load
                        // only after it has rendered.
                        showVasWebViewSheet(initialUrl = result.webViewUrl.orEmpty(), loadAfterRender = true)
                    } else {
                        messageRequests.raise(DialogRequest(
                            BCUiDialogModel(
                                iconRes = R.drawable.bcui_ic_error,
                                iconTintColorRes = R.color.privatra_blue,
                                title = context.getCustomString(R.string.bcui_urlScheme_noCards_title),
                                message = context.getCustomString(R.string.bcui_urlScheme_noCards_message),
                                actions = listOf(
                                    context.getCancelButton(),
                                    BCUiDialogModel.ActionModel(
                                        title = context.getString(R.string.bcui_urlScheme_button_startOnboarding_title),
                                        type = BCUiDialogModel.ActionModel.Type.PRIMARY
                                    ).apply {
                                        action = { startOnboardingScanner() }
                                    }
                                )
                            )
                        ))
                    }
                } else {
                    showVasWebViewSheet(initialUrl = result.webViewUrl.orEmpty(), loadAfterRender = true)
                }
            }
            BCTokenQRCodeResponse.QRCodeAction.ERROR -> {
                // In the mCommerce flow the error is forwarded as an event instead of a dialog
                if(settingsRepository.mCommerceData != null) {
                    notificationRepository.post(BCUICardViewEventOnMCommerceError(error = BCUiGenericError(message = result.message.orEmpty())))
                } else {
                    showMessageDialog(result.title, result.message, true)
                }
            }
            else -> {}
        }
    }

    /**
     * Shown for any processing failure other than a lost network. Closing it also resets the
     * mCommerce state, so a failed mCommerce code ends that flow.
     */
    private fun onUnknownBarcodeScanned() {
        messageRequests.raise(DialogRequest(
            BCUiDialogModel(
                iconRes = R.drawable.bcui_ic_error,
                iconTintColorRes = R.color.privatra_blue,
                title = context.getCustomString(R.string.bcui_error_qrCodeInvalid_title),
                message = context.getCustomString(R.string.bcui_error_qrCodeInvalid_message),
                actions = listOf(context.getCloseButton(action = { resetMCommerceState() }))
            )
        ))
    }

    // Actions
    private fun openAndLock(code: String, keepBottomSheetOpen: Boolean = false, miniAppId: String? = null) {
        if (code.contains("/connect?")) {
            // A "manual" ssid, in any letter case, becomes null. For example
            // "a/connect?ssid=Manual" gives null, "a/connect?ssid=abc" gives "abc", and a missing
            // ssid parameter also gives null.
            val ssid = Uri.parse(code).getQueryParameter("ssid").let {
                if (it.equals("manual", ignoreCase = true)) null
                else it
            }
            requestBluetoothPermission(ssid)
            return
        }

        // Without a current card id nothing is processed and no progress is shown.
        cardRepository.getCurrentCardId()?.also { cardId ->
            viewModelScope.launch {
                try {
                    progressService?.progressVisible?.accept(true)
                    // The process call suspends inside viewModelScope, so clearing the view model
                    // cancels it.
                    val cardResult = cardRepository.processQrCode(cardId, code, miniAppId)
                    handleQrCodeResult(cardResult)
                } catch (e: Exception) {
                    // A network loss shows the mapped error dialog, whose action ends the flow;
                    // any other exception is reported as an invalid code.
                    when (e) {
                        is BCTokenNoNetworkException -> {
                            messageRequests.raise(DialogRequest(
                                e.map().toDialogModel(context, action = { dismissFlow() })
                            ))
                        }
                        else -> onUnknownBarcodeScanned()
                    }
                } finally {
                    // Runs on success and on failure alike, so the progress indicator is always
                    // hidden and the sheets are closed unless keepBottomSheetOpen is true.
                    progressService?.progressVisible?.accept(false)
                    if (!keepBottomSheetOpen) {
                        navigationRequests.raise(DismissBottomSheets)
                    }
                }
            }
        }
    }

    /**
     * Closes any open dialog, then every bottom sheet, and reloads the cards so the screen shows
     * fresh state.
     */
    private fun dismissFlow() {
        messageRequests.raise(DismissRequest)
        navigationRequests.raise(DismissBottomSheets)
        cardRepository.reloadCards()
    }

    private fun openExternalBrowser(url: String) {
        navigationRequests.raise(ExternalBrowserRequest(url))
    }

    /**
     * The in-app web view sheet always uses the VAS web view; the flags are passed on unchanged
     * for the view to apply.
     */
    private fun showVasWebViewSheet(
        initialUrl: String,
        title: String? = null,
        loadAfterRender: Boolean = false,
        removeQueryArgs: Boolean = false,
        ignoreLoginData: Boolean = false
    ) {
        navigationRequests.raise(BottomSheetWebViewNavigationRequest(
            title = title,
            url = initialUrl,
            useVasWebView = true,
            loadAfterRender = loadAfterRender,
            removeQueryArgs = removeQueryArgs,
            ignoreLoginData = ignoreLoginData
        ))
    }

    /**
     * The fragment is created and told to load the URL before the sheet request is raised, so
     * loading starts before the sheet is shown.
     */
    private fun showAndLoadSheet(url: String, title: String?, maxHeightInPercent: Int, options: String?) {
        val bottomSheetModel = BottomSheetModel(
            title = title.orEmpty(),
            heightInPercent = maxHeightInPercent
        ).apply {
            content = BCUiVasWebViewFragment.createInstance(options, openedFromMainVas = true).also {
                it.load(url)
            }
        }

        navigationRequests.raise(BottomSheetNavigationRequest(bottomSheetModel))
    }

    /**
     * These three public finishers report to the mCommerce data when it exists, then reset state
     * whether or not it was present.
     */
    fun cancelMCommerce(activity: Activity) {
        settingsRepository.mCommerceData?.apply {
            finishWithCancel(activity)
        }
        resetMCommerceState()
    }

    fun onMCommerceSuccess(activity: Activity, token: String, barcode: String) {
        settingsRepository.mCommerceData?.apply {
            finishWithSuccess(activity, token, barcode)
        }
        resetMCommerceState()
    }

    fun onMCommerceError(activity: Activity, error: BCUiError) {
        settingsRepository.mCommerceData?.apply {
            // The UI error's message is wrapped in a BCTokenException, so only the message reaches
            // the caller.
            finishWithError(activity, BCTokenException(error.message))
        }
        resetMCommerceState()
    }

    /**
     * Clears the stored URL-scheme data and stops the 15-minute timer; the same clear call is what
     * the timer itself runs when it fires.
     */
    private fun resetMCommerceState() {
        settingsRepository.clearUrlScheme()
        mCommerceTimeout?.dispose()
    }

    @Throws(Exception::class)
    fun initMCommerce(activity: Activity) {
        // Reset first, so that closing a chooser from an earlier attempt cannot count as a
        // selection in this one.
        accountChosen = false

        settingsRepository.mCommerceData?.apply {
            // Any earlier timer is disposed before the new one starts, so only one 15-minute
            // expiry is pending at a time.
            mCommerceTimeout?.dispose()
            mCommerceTimeout = Observable.timer(15, TimeUnit.MINUTES)
                .subscribe { settingsRepository.clearUrlScheme() }

            // A missing card provider or a null account list throws before any dialog or
            // navigation is raised.
            val payableAccounts = providerRepository.getCardProvider()?.payableAccounts?: throw Exception(NO_CARDSERVICE_AVAILABLE)

            // The number of payable accounts picks the path: 0 shows a dialog, 1 starts right away
            // with that account, and 2 or more open the chooser.
            when(payableAccounts.size) {
                0 -> {
                    // Offline cards tell the two zero cases apart: cards that exist but cannot pay
                    // get a close-only dialog, and no cards at all get an offer to start
                    // onboarding.
                    val cards = BCTokenDependencyProvider.tokenManager.getOfflineCards()
                    messageRequests.raise(DialogRequest(
                        if(cards.isNotEmpty()) BCUiDialogModel(
                            iconRes = R.drawable.bcui_ic_error,
                            iconTintColorRes = R.color.privatra_blue,
                            title = context.getCustomString(R.string.bcui_error_urlScheme_noPayableCards_title),
                            message = context.getCustomString(R.string.bcui_error_urlScheme_noPayableCards_message),
                            actions = listOf(BCUiDialogModel.ActionModel(
                                title = context.getString(R.string.bcui_button_close),
                                type = BCUiDialogModel.ActionModel.Type.PRIMARY
                            ).apply {
                                // Closing this dialog finishes the mCommerce request with the
                                // no-active-card error.
                                action = { finishWithError(activity, MCommerceData.ERROR_NO_ACTIVE_CARD) }
                            })
                        )
                        else BCUiDialogModel(
                            iconRes = R.drawable.bcui_ic_error,
                            iconTintColorRes = R.color.privatra_blue,
                            title = context.getCustomString(R.string.bcui_urlScheme_noCards_title),
                            message = context.getCustomString(R.string.bcui_urlScheme_noCards_message),
                            actions = listOf(
                                context.getCancelButton(action = { finishWithError(activity, MCommerceData.ERROR_NO_ACTIVE_CARD) }),
                                BCUiDialogModel.ActionModel(
                                    title = context.getString(R.string.bcui_urlScheme_button_startOnboarding_title),
                                    type = BCUiDialogModel.ActionModel.Type.PRIMARY
                                ).apply {
                                    // Subscribes to payable accounts before posting the onboarding
                                    // event, so the listener is in place when onboarding produces
                                    // accounts.
                                    action = {
                                        BCLog.d("MCOMMERCE", "Payableaccounts subscribe")
                                        cardRepository.getPayableAccounts()
                                            .take(1)
                                            .subscribe {
                                                // take(1) means only the first emission is checked;
                                                // if it is empty, no payment starts from this
                                                // listener.
                                                BCLog.d("MCOMMERCE", "Payableaccounts changed ${it.size}")
                                                if(it.isNotEmpty()) {
                                                    BCLog.d("MCOMMERCE", "Payableaccounts Start mcommerce")
                                                    startMCommerceWithAccount(it.first())
                                                }
                                            }
                                        notificationRepository.post(BCUiVasWebViewEventOnOnboarding)
                                    }
                                }
                            )
                        )
                    ))
                }
                1 -> startMCommerceWithAccount(payableAccounts.first())
                else -> showAccountChooser(payableAccounts)
            }
        }
    }

    /**
     * Lets the user pick one of several payable accounts in a tagged bottom sheet. The tag lets
     * the close handler tell this sheet apart from others.
     */
    private fun showAccountChooser(payableAccounts: List<BCUiPayableAccount>) {
        // This subscription is added to disposables; the one from an earlier call is removed
        // first, so only one listener is live.
        accountChooserSubscription?.let { disposables.remove(it) }
        disposables.add(notificationRepository.genericChooserViewEvent
            .subscribeIO { event ->
                when(event) {
                    is GenericChooserViewEventOnSelected -> {
                        accountChosen = true

                        // The chooser index maps back into payableAccounts, because dataSet is
                        // built from the same list in the same order.
                        startMCommerceWithAccount(payableAccounts[event.index])
                    }
                }
            }.also { accountChooserSubscription = it })
        val chooserTitle = context.getString(R.string.bcui_blueBuy_accountchooserview_headline)
        val dataSet = payableAccounts.map { GenericChooserModel(it.title, it.imageUrl) }
        
        navigationRequests.raise(BottomSheetNavigationRequest(
            BottomSheetModel(
                title = context.getString(R.string.bcui_general_accountchooserview_title),
                tag = TAG_MCOMMERCE_CARD_CHOOSER
            ).apply { 
                content = GenericChooserFragment.createInstance(chooserTitle, dataSet)
            }
        ))
    }
    
    /**
     * Closes open sheets first, then makes the chosen account current both through the
     * card-changed event and the local relay, before acting on the request type.
     */
    private fun startMCommerceWithAccount(account: BCUiPayableAccount) {
        navigationRequests.raise(DismissBottomSheets)

        settingsRepository.mCommerceData?.apply {
            notificationRepository.post(BCUiCardViewEventOnCardChanged(account.cardId))
            currentCardId.accept(account.cardId)

            when (requestType) {
                MCommerceData.RequestType.BARCODE_REQUEST -> {
                    // A null price, or a toInt call that throws NumberFormatException, leaves the
                    // amount at 0 instead of failing the request.
                    var amount = 0
                    try {
                        amount = price?.toInt() ?: 0
                    } catch (e: NumberFormatException) {
                    }

                    // A null currency code falls back to "EUR", and a null merchant becomes an
                    // empty label.
                    val currency = Currency(currencyCode = currencyCode?: "EUR")
                    val label = merchant.orEmpty()
                    cardRepository.onMCommerceBarcodeRequest(
                        PaymentModel(
                            amount = amount,
                            currency = currency,
                            merchant = label
                        )
                    )
                }
                // Both request types go through openAndLock with the stored code; when there is no
                // code, nothing happens.
                MCommerceData.RequestType.VAS_REQUEST, MCommerceData.RequestType.PAYMENT_REQUEST -> {
                    code?.also { code ->
                        openAndLock(code)
                    }
                }
            }
        }
    }

    private fun startOnboardingScanner() {

    }

    /**
     * Asks the Bluetooth provider to enable Bluetooth. On success, SDK S and later then request
     * Bluetooth permission, while older versions request location services. A missing provider at
     * any step throws with the matching constant.
     */
    private fun requestBluetoothPermission(ssid: String? = null) {
        providerRepository.getBluetoothProvider()?.requestBluetooth({
            // onSuccess
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                providerRepository.getBluetoothProvider()?.requestBluetoothPermission({
                    // onSuccess
                }, {
                    // onError
                }) ?: throw Exception(BLUETOOTH_PROVIDER_NOT_SET)
            } else {
                providerRepository.getLocationProvider()?.requestLocationService({
                    // onSuccess
                }, {
                    // onError
                }) ?: throw Exception(LOCATION_PROVIDER_NOT_SET)
            }

        }, {
            // onError
        }) ?: throw Exception(BLUETOOTH_PROVIDER_NOT_SET)
    }

    /**
     * Shared by account deletion and onboarding cancel; the confirm action removes the card in
     * viewModelScope, so removal stops if the view model is cleared.
     */
    private fun showRemoveCardDialog(cardId: String, title: String, message: String, confirmButton: String) {
        messageRequests.raise(DialogRequest(
            BCUiDialogModel(
                iconRes = R.drawable.bcui_ic_error,
                iconTintColorRes = R.color.privatra_blue,
                title = title,
                message = message,
                actions = listOf(
                    context.getCancelButton(),
                    BCUiDialogModel.ActionModel(
                        title = confirmButton,
                        type = BCUiDialogModel.ActionModel.Type.ERROR
                    ).apply {
                        action = { viewModelScope.launch { cardRepository.removeCard(cardId) } }
                    }
                )
            )
        ))
    }

    /**
     * Shows an error as a bottom sheet dialog whose action ends the flow; closeOnClick decides
     * whether a click also closes the sheet.
     */
    private fun showErrorSheet(btnLabel: String? = null, closeOnClick: Boolean = false, errorType: BCUiError) {
        navigationRequests.raise(BottomSheetDialogNavigationRequest(
            btnLabel, errorType.toDialogModel(context, action = { dismissFlow() }),
            closeOnClick
        ))
    }

    /**
     * showAsError switches both the icon and the button style; the continue button always ends the
     * flow.
     */
    private fun showMessageDialog(title: String?, message: String?, showAsError: Boolean = false) {
        messageRequests.raise(DialogRequest(
            BCUiDialogModel(
                iconRes = if (showAsError) R.drawable.bcui_ic_error else R.drawable.bcui_ic_success,
                title = title,
                message = message,
                actions = listOf(BCUiDialogModel.ActionModel(
                    title = context.getString(R.string.bcui_button_continue),
                    type = if (showAsError) BCUiDialogModel.ActionModel.Type.ERROR else BCUiDialogModel.ActionModel.Type.PRIMARY
                ).apply {
                    action = { dismissFlow() }
                })
            )
        ))
    }

    // Getter
    fun getShowCardHeader() = showCardHeader
    fun getShowCardContainer() = showCardContainer
    fun getShowFooterContainer() = showFooterContainer
    fun getHasVasWebView() = hasVasWebView
    fun getShowCustomHeader() = showCustomHeader
    fun getMaximizeCustomHeader() = maximizeCustomHeader
    fun getShowCustomFooter() = showCustomFooter

    fun getCardHeaderViewModel() = cardHeaderViewModel
    fun getCurrentCardId() = currentCardId

    fun getProgressService() = progressService
    fun setProgressService(progressService: ProgressService?) {
        this.progressService = progressService
    }

    /**
     * Appends the retailer as a fragment query to the repository URL. For example, base U and
     * retailer R give "U#?retailer=R".
     */
    suspend fun getVasWebViewUrl(): String =
        cardRepository.getVasWebViewUrl().let { "$it#?retailer=${settingsRepository.retailer}" }

    fun isVasWebViewError() = vasWebViewError

    fun isTestEnvironment() = settingsRepository.isTestEnvironment

    companion object

    /**
     * Each stored code, the promo code first and then the lookup data, is passed to openAndLock
     * and the URL-scheme data is cleared right after.
     */
    private fun handleStartupUrlSchemes() {
        settingsRepository.promoCode?.let {
            openAndLock(it)
            settingsRepository.clearUrlScheme()
        }
        settingsRepository.lookupData?.let {
            openAndLock(it)
            settingsRepository.clearUrlScheme()
        }
    }
}

/**
 * These top-level predicates serve as filter functions for the repository streams in this file.
 */
private fun isTokenBurnedEvent(event: BCUiCardViewEvent) = event is BCUICardViewEventOnTokenBurned

private fun isNavigationEventForPaymentView(event: NavigationEvent) =
    event is NavigationEventForPaymentView

private fun isBottomSheetCloseEvent(event: BottomSheetViewEvent) = event is BottomSheetViewEventOnClose

/**
 * Message for the exception thrown when no card provider is set.
 */
private const val NO_CARDSERVICE_AVAILABLE = "Card provider not set!"

private const val LOCATION_PROVIDER_NOT_SET = "Location provider not set!"
private const val BLUETOOTH_PROVIDER_NOT_SET = "Bluetooth provider not set!"
/**
 * Tag given to the account chooser sheet; handleBottomSheetViewEvent compares a closed sheet's tag
 * against it.
 */
private const val TAG_MCOMMERCE_CARD_CHOOSER = "TAG_MCOMMERCE_CARD_CHOOSER"
