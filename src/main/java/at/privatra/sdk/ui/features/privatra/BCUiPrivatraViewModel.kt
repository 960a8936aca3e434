/*
 * Wires the privatra UI's device and settings providers into BCUiSdk and turns UI events into
 * top-level navigation, dialogs and progress requests. On construction it registers the providers,
 * gives the location, camera and Bluetooth ones this model's permission and message channels, and
 * then subscribes to the notification repository's event streams and to the pin lock, reset and
 * foreground signals. Each handler converts an event into a request raised on navigationRequests,
 * messageRequests or progressService, which the hosting views observe. Every subscription goes
 * into one CompositeDisposable, which onCleared disposes only after locking the pin.
 */
package at.privatra.sdk.ui.features.privatra

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUiSdk
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEvent
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.pin.BCUiPinViewEvent
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnBiometrics
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinChanged
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinCreated
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinForgot
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerifiedWithBiometrics
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnShowPinInfo
import at.privatra.sdk.ui.features.provider.BCUiBluetoothProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiCameraProviderImpl
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.provider.BCUiLocationProviderImpl
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.ui.features.provider.BCUiSettingsProviderImpl
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEvent
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnLoad
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEvent
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEventOnExternalBrowser
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEventOnInternalBrowser
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEventOnSkip
import at.privatra.sdk.ui.features.webview.BCUiWebViewEvent
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnError
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.getCancelButton
import at.privatra.sdk.ui.presentation.extensions.getCloseButton
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetDialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetWebViewNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PaymentNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.RootNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.onboarding.OnboardingService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.ui.presentation.viewservices.pin.PinService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import kotlinx.coroutines.launch

/**
 * base view model for privatra ui.
 *
 * this view model controls the toplevel navigation in the privatra ui
 */
internal class BCUiPrivatraViewModel(
    private val application: Application,
    private val cardRepository: CardRepository,
    internal val notificationRepository: NotificationRepository,
    internal val settingsRepository: SettingsRepository,
    internal val pinRepository: PinRepository,
    private val settingsProvider: BCUiSettingsProvider,
    cardProvider: BCUiCardProvider,
    private val onboardingService: OnboardingService,
    private val pinService: PinService,
    private val lifecycleObserver: LifecycleObserver
) : ViewModel() {

    /**
     * service for managing application-wide progress indicator
     */
    public var progressService: ProgressService? = null

    /**
     * Collects every subscription made in init and initialize, so one dispose call in onCleared
     * ends them all; nothing else removes entries.
     */
    private val disposables = CompositeDisposable()

    /**
     * Private raising side; handlers call raise on this object, while views get the same instance
     * through navigationRequest, typed so they can only observe.
     */
    private val navigationRequests = ViewRequestImpl<NavigationRequest>()
    public val navigationRequest: ViewRequest<NavigationRequest> = navigationRequests

    /**
     * Shared with the location, camera and Bluetooth providers created in init, so their messages
     * appear alongside this model's own dialogs.
     */
    private val messageRequests = ViewRequestImpl<MessageRequest>()
    public val messageRequest: ViewRequest<MessageRequest> = messageRequests

    /**
     * Passed into the three platform providers so their permission prompts reach the view through
     * this model; the getter returns the same instance on every read.
     */
    private val permissionRequests = ViewRequestImpl<PermissionRequest>()
    public val permissionRequest: ViewRequest<PermissionRequest>
        get() = permissionRequests

    /**
     * After the providers are registered and the event streams observed, three more subscriptions
     * follow. The foreground stream passes distinctUntilChanged, so only a change of state counts,
     * and withLatestFrom samples the newest isLocked value. Until isLocked has emitted once,
     * foreground changes are dropped. Example: background to foreground with isLocked true yields
     * (true, true) and calls toFirstView; the same change with isLocked false is filtered out.
     */
    init {
        // cardProvider is a constructor parameter only, not a property, so this hand-off to
        // BCUiSdk is its only use.
        BCUiSdk.setCardProvider(cardProvider)
        BCUiSdk.setLocationProvider(
            BCUiLocationProviderImpl(
                application,
                permissionRequests,
                messageRequests
            )
        )
        BCUiSdk.setCameraProvider(
            BCUiCameraProviderImpl(
                application,
                permissionRequests,
                messageRequests
            )
        )
        BCUiSdk.setSettingsProvider(settingsProvider)
        BCUiSdk.setBluetoothProvider(
            BCUiBluetoothProviderImpl(
                application,
                permissionRequests,
                messageRequests
            )
        )

        // Each observe call subscribes one notification stream to its handler; their relative
        // order does not affect routing, because each stream has its own handler.
        observePinViewEvents()
        observeTutorialEvents()
        observePaymentViewEvents()
        observeWebViewEvents()
        observeSettingsViewEvents()

        // navigate to root whenever the pin gets locked
        disposables.add(
            pinRepository.isLocked
                .filter { it }
                .subscribeIO { navigateToRoot() }
        )

        // confirm a completed sdk reset
        disposables.add(
            pinRepository.didReset
                .subscribeIO { showResetSuccessDialog() }
        )

        // show the first view when the app comes to the foreground while locked
        disposables.add(
            lifecycleObserver.isForeground()
                .distinctUntilChanged()
                .withLatestFrom(
                    pinRepository.isLocked,
                    BiFunction { isForeground: Boolean, isLocked: Boolean ->
                        Pair(isForeground, isLocked)
                    }
                )
                .filter { (isForeground, isLocked) -> isForeground && isLocked }
                .subscribeIO { toFirstView() }
        )
    }

    /**
     * Like the other observe methods below, it subscribes through subscribeIO and adds the
     * subscription to disposables, so events stop reaching the handler once onCleared runs.
     */
    private fun observePinViewEvents() {
        disposables.add(
            notificationRepository.pinViewEvent.subscribeIO { event ->
                handlePinViewEvent(event)
            }
        )
    }

    private fun observeSettingsViewEvents() {
        disposables.add(
            notificationRepository.settingsViewEvent.subscribeIO { event ->
                handleSettingsViewEvent(event)
            }
        )
    }

    private fun observeTutorialEvents() {
        disposables.add(
            notificationRepository.tutorialEvent.subscribeIO { event ->
                handleTutorialEvent(event)
            }
        )
    }

    private fun observeWebViewEvents() {
        disposables.add(
            notificationRepository.webViewEvent.subscribeIO { event ->
                handleWebViewEvent(event)
            }
        )
    }

    private fun observePaymentViewEvents() {
        disposables.add(
            notificationRepository.paymentViewEvent.subscribeIO { event ->
                handlePaymentViewEvent(event)
            }
        )
    }

    /**
     * Maps pin screen events to navigation; biometrics requests and unmatched event types do
     * nothing here.
     */
    private fun handlePinViewEvent(event: BCUiPinViewEvent) {
        when (event) {
            is BCUiPinViewEventOnPinForgot -> {
                // The title comes from a plain string resource and the URL from getCustomString; a
                // null URL makes showBottomSheetWebView return without raising anything.
                showBottomSheetWebView(
                    application.getString(R.string.bcui_pinview_forgotPin_title),
                    application.getCustomString(R.string.bcui_pinview_forgotPin_url)
                )
            }

            is BCUiPinViewEventOnShowPinInfo -> {
                // Passes a null title, so the sheet for the pin explanation is raised without one.
                showBottomSheetWebView(
                    null,
                    application.getCustomString(R.string.bcui_numberpad_whypin_url)
                )
            }

            is BCUiPinViewEventOnPinCreated -> {
                // Runs in viewModelScope, so it is cancelled when the model is cleared;
                // navigateToPayment is reached only after completeOnboarding returns, and an
                // exception from it skips the navigation.
                viewModelScope.launch {
                    onboardingService.completeOnboarding(cardRepository, pinRepository)
                    navigateToPayment()
                }
            }

            is BCUiPinViewEventOnPinChanged -> {
                // A changed pin leads back to the previous screen instead of on to payment.
                navigationRequests.raise(BackNavigationRequest(true))
            }

            is BCUiPinViewEventOnPinVerified,
            is BCUiPinViewEventOnPinVerifiedWithBiometrics,
            -> {
                // Both plain and biometric verification end on the payment screen.
                navigateToPayment()
            }

            is BCUiPinViewEventOnBiometrics -> {
                // nothing to do here
            }
            else -> {}
        }
    }

    /**
     * Handles the payment screen's requests to open the pin flow and to reset the SDK.
     */
    private fun handlePaymentViewEvent(event: BCUiPaymentViewEvent) {
        when (event) {
            is BCUiPaymentViewEventOnOpenPinView -> {
                // Locks only for a plain verification; for example, changePin true or
                // useBiometrics true leaves the lock state untouched.
                if (!event.changePin && !event.useBiometrics) {
                    pinRepository.lock()
                }
                // Both flags are forwarded so pinService can choose the first pin view for the
                // case.
                pinService.toFirstView(navigationRequests, event.changePin, event.useBiometrics)
            }

            is BCUiPaymentViewEventOnSdkResetClicked -> {
                // Tapping this action asks for the pin through pinService, wraps it in a
                // ResetSdkRequest and pushes that to progressService. The request's callback
                // re-pushes InProgress states and returns true, reports ServerError through
                // notificationRepository and returns false, and returns true for any other state.
                // If progressService is null, no request is sent.
                val resetSdkAction = BCUiDialogModel.ActionModel(
                    title = application.getCustomString(R.string.bcui_settings_resetApp),
                    type = BCUiDialogModel.ActionModel.Type.ERROR,
                ).apply {
                    // Returns false so the dialog stays open while the pin is requested and the
                    // reset runs; showResetSuccessDialog later removes it by dismissing the bottom
                    // sheets.
                    action = {
                        pinService.requestPin(
                            disableDelete = false,
                            onPinEditingEnded = { pin ->
                                val request =
                                    ResetSdkRequest(pin) { request, _ ->
                                        when (request) {
                                            is ResetSdkRequest.Request.InProgress -> {
                                                // The safe calls make this a no-op when
                                                // progressService or its requestProgress is null.
                                                progressService?.requestProgress?.accept(request)
                                                true
                                            }

                                            is ResetSdkRequest.Request.ServerError -> {
                                                // Server errors go to notificationRepository, which
                                                // hands them on to the rest of the UI instead of
                                                // showing anything here.
                                                notificationRepository.onErrorResponse(request.error)
                                                false
                                            }

                                            else -> true
                                        }
                                    }
                                progressService?.requestProgress?.accept(request)
                            },
                            showBiometrics = false,
                            onBiometricsRequested = { },
                            error = null
                        )

                        // do not dismiss dialog
                        false
                    }
                }

                // Cancel dismisses the dialog and returns true; the reset action comes second in
                // the list.
                val dialogModel = BCUiDialogModel(
                    iconRes = R.drawable.bcui_ic_error,
                    iconTintColorRes = R.color.privatra_blue,
                    title = application.getCustomString(R.string.bcui_settings_resetAppDialog_title),
                    message = application.getCustomString(R.string.bcui_settings_resetAppDialog_message),
                    actions = listOf(
                        application.getCancelButton(
                            errorHandler = { _, _, dismiss ->
                                dismiss()
                                true
                            }
                        ),
                        resetSdkAction
                    )
                )

                // clearLastBackStackEntry replaces an open web view so the reset dialog is not
                // stacked on top of it; it is shown over the payment screen's own navigation too.
                navigationRequests.raise(
                    BottomSheetDialogNavigationRequest(
                        title = application.getCustomString(R.string.bcui_settings_resetApp),
                        model = dialogModel,
                        clearLastBackStackEntry = true,
                        allowForAllNavigationHandlers = true
                    )
                )
            }
        }
    }

    /**
     * Triggered by pinRepository.didReset. The progress indicator is hidden and the bottom sheets,
     * including the reset dialog, are dismissed before the success dialog is raised. Closing that
     * dialog locks the pin before dismissing it.
     */
    private fun showResetSuccessDialog() {
        progressService?.progressVisible?.accept(false)
        // Dismisses the bottom sheets before the success dialog is raised, so the reset
        // confirmation dialog is gone when it appears.
        navigationRequests.raise(DismissBottomSheets)

        val successDialog = BCUiDialogModel(
            iconRes = R.drawable.bcui_ic_success,
            iconTintColorRes = R.color.privatra_blue,
            title = application.getCustomString(R.string.bcui_settings_resetAppDialog_success_title),
            message = application.getCustomString(R.string.bcui_settings_resetAppDialog_success_message),
            actions = listOf(
                application.getCloseButton(
                    errorHandler = { _, _, dismiss ->
                        pinRepository.lock()
                        dismiss()
                        true
                    }
                )
            )
        )

        // Raised on messageRequests, not navigationRequests, so it is shown as a message dialog
        // rather than a bottom sheet.
        messageRequests.raise(
            DialogRequest(successDialog)
        )
    }

    /**
     * Routes tutorial links to an external browser or an in-app sheet; skipping goes to payment,
     * and other event types are ignored.
     */
    private fun handleTutorialEvent(event: BCUiTutorialEvent) {
        when (event) {
            is BCUiTutorialEventOnExternalBrowser -> {
                // The URL is passed through unchanged; the navigation handler opens it outside the
                // app.
                navigationRequests.raise(ExternalBrowserRequest(event.url))
            }

            is BCUiTutorialEventOnInternalBrowser -> {
                showBottomSheetWebView(event.title, event.url)
            }

            is BCUiTutorialEventOnSkip -> {
                navigateToPayment()
            }
            else -> {}
        }
    }

    /**
     * Only web view errors are handled; every other event type falls through to the empty branch.
     */
    private fun handleWebViewEvent(event: BCUiWebViewEvent) {
        when (event) {
            is BCUiWebViewEventOnError -> {
                // Builds the dialog from the error type; its callback dismisses all bottom sheets,
                // including the failed web view.
                val dialog = event.errorType.toDialogModel(application) { navigationRequests.raise(DismissBottomSheets) }
                navigationRequests.raise(
                    BottomSheetDialogNavigationRequest(
                        title = null,
                        model = dialog
                    )
                )
            }
            else -> {}
        }
    }

    /**
     * A settings entry that loads content opens it in a bottom sheet web view using the event's
     * own title and URL.
     */
    private fun handleSettingsViewEvent(event: BCUiSettingsViewEvent) {
        when (event) {
            is BCUiSettingsViewEventOnLoad -> {
                showBottomSheetWebView(event.title, event.url)
            }
            else -> {}
        }
    }

    /**
     * The elvis return leaves the function before anything is raised when url is null. Each call
     * in this class uses the default close value of false, so removeWebViewStack is always false
     * here.
     */
    private fun showBottomSheetWebView(
        title: String?,
        url: String?,
        close: Boolean = false,
    ) {
        navigationRequests.raise(
            BottomSheetWebViewNavigationRequest(
                title = title,
                url = url ?: return,
                removeWebViewStack = close
            )
        )
    }

    /**
     * Raises a new RootNavigationRequest instance each time, while payment navigation reuses the
     * single PaymentNavigationRequest object.
     */
    private fun navigateToRoot() {
        navigationRequests.raise(RootNavigationRequest())
    }

    private fun navigateToPayment() {
        navigationRequests.raise(PaymentNavigationRequest)
    }

    /**
     * initialize the view model with settings configuration
     *
     * @param additionalSettingItems list of custom setting items to include in the settings screen
     */
    public fun initialize(additionalSettingItems: List<BCCardMenuSectionItem>? = null) {
        (settingsProvider as? BCUiSettingsProviderImpl)?.let { provider ->
            provider.additionalSettingItems = additionalSettingItems
            // Runs only when settingsProvider is a BCUiSettingsProviderImpl, and the provider is
            // then disposed together with the subscriptions. A second call stores the new list and
            // adds the provider again.
            disposables.add(provider)
        }
    }

    override fun onCleared() {
        // Locks before disposing, so the lock happens while the isLocked subscription is still
        // active.
        pinRepository.lock()
        disposables.dispose()
        super.onCleared()
    }

    /**
     * handle activity pause event
     *
     * locks the sdk when activity goes to background
     */
    public fun onPause() {
        // Locks on every pause; the foreground subscription then calls toFirstView when the app
        // returns while locked.
        pinRepository.lock()
    }

    /**
     * navigate to the first view of the pin flow
     */
    public fun toFirstView() {
        // Passes only navigationRequests, so the flags take pinService's defaults; the foreground
        // subscription in init also calls this method.
        pinService.toFirstView(navigationRequests)
    }
}
