/*
 * Backs a VAS web view by implementing the page's callback interface. Most callbacks launch an
 * action object in viewModelScope and pass it this view model; payment, can-pay, host-config and
 * mount calls go straight to NativeJsBridge on the main bridge. The view layer collects the shared
 * and state flows declared here (location, navigation requests, fullscreen answers, tracking
 * events), and the getters read settings and the BC wrapper on every access. Construction requests
 * a location, starts connectivity observation and shows the navigation bar again whenever
 * fullscreen ends. Each location result is emitted and then followed by pushing the current host
 * config to the bridge.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import android.app.Application
import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiNetworkError
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.features.webview.vas.dto.VasPaymentDataDto
import at.privatra.sdk.bluecodesdk.presentation.viewservices.device.DeviceService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.review.ReviewService
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.HapticFeedbackDto
import at.privatra.sdk.bluecodesdk.rust.dtos.HapticFeedbackType
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToClass
import at.privatra.sdk.bluecodesdk.rust.extenstions.toHexColorStringWithoutAlpha
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * openedFromMainVas gates both the automatic location request and vasDidMount; each runs only when
 * it is false.
 */
internal class VasWebViewViewModel internal constructor(
    private val application: Application,
    private val settingsRepository: SettingsRepository,
    val uiStateRepository: UiStateRepository,
    private val providerRepository: ProviderRepository,
    private val deviceService: DeviceService,
    val bridgeEventHandler: BridgeEventHandler,
    val bcWrapper: BCWrapper,
    reviewService: ReviewService,
    networkObserver: AppNetworkObserver,
    private val openedFromMainVas: Boolean,
    private val notificationRepository: NotificationRepository,
) : ViewModel() {
    var overlayWebViewOptions: String? = null

    /**
     * One buffer slot lets the non-suspending tryEmit in publishLocation hand over a location
     * without waiting for collectors. If that slot is still full, the newer location is dropped.
     * With no collectors, the value is lost because there is no replay.
     */
    val location = MutableSharedFlow<Location>(extraBufferCapacity = 1)
    /**
     * Has no buffer, so emit suspends until the current collectors take the request.
     */
    val navRequest = MutableSharedFlow<NavigationRequest>()
    /**
     * Starts true. Only hideNavigationOfCurrentBottomSheet sets it to false. The show callback or
     * the end of fullscreen sets it back to true.
     */
    val isNavigationBarVisible = MutableStateFlow(true)
    /**
     * This class only ever sets it to true, in onError for network errors. While it is true,
     * mainVasDidLoad skips vasDidMount.
     */
    val webViewOfflineError = MutableStateFlow(false)
    /**
     * Carries the answer to the page's isFullscreen query. With no replay, an answer emitted while
     * nothing collects is lost.
     */
    val sendIsFullscreen = MutableSharedFlow<Boolean>()
    /**
     * Each notification event is serialised to JSON separately for every collector.
     */
    val sendTrackingEvent: Flow<String> = notificationRepository.event.map { it.toJson() }
    val sendVasAssertionResult = MutableSharedFlow<String?>()

    /**
     * Both wrapper getters read the current value on each access and cache nothing.
     */
    val hasOfflineCards: Boolean?
        get() = bcWrapper.hasOfflineCards
    val hasSuggestionsEnabled: Boolean
        get() = bcWrapper.hasSuggestionsEnabled

    /**
     * forceDarkMode is checked first, so it wins even when appSupportsDarkMode is also true. Only
     * when both flags are false is the light colour used. The resolved colour int is then turned
     * into a prefixed string by toHexColorStringWithoutAlpha.
     */
    val bottomSheetBackgroundColor: String
        get() = when {
            settingsRepository.config.forceDarkMode ->
                ContextCompat.getColor(application, R.color.privatra_bottomsheet_default_background_dark)
            settingsRepository.config.appSupportsDarkMode ->
                ContextCompat.getColor(application, R.color.privatra_bottomsheet_default_background)
            else ->
                ContextCompat.getColor(application, R.color.privatra_bottomsheet_default_background_light)
        }
            .toHexColorStringWithoutAlpha(usePrefix = true)

    val userAgent: String
        get() = settingsRepository.userAgent

    /**
     * The location request runs synchronously before either coroutine is launched.
     */
    init {
        requestLocationForMainVas()
        // The collector receives the view model itself, so it can reach this class's public flows
        // and repositories.
        viewModelScope.launch { NetworkConnectivityCollector(networkObserver, this@VasWebViewViewModel).run() }
        viewModelScope.launch {
            // Only the false case acts. Entering fullscreen does not hide the bar here; hiding
            // comes only from the page's hide callback.
            uiStateRepository.isVasFullscreen.collect {
                if (!it) {
                    isNavigationBarVisible.value = true
                }
            }
        }
    }

    /**
     * Callbacks that launch in viewModelScope are cancelled when the view model is cleared.
     * onPayment, getCanPay, setMiniAppId, onAllowResumeMiniApp, onVibrate, onSound and the
     * navigation-bar toggles run synchronously on the caller's thread instead.
     */
    val webViewCallback = object : VasWebViewCallback {
        override fun onNavigateToMerchantSuggestions() {
            viewModelScope.launch {
                NavigateToMerchantSuggestions(this@VasWebViewViewModel).execute()
            }
        }

        override fun requestOpenSettings() {
            viewModelScope.launch {
                OpenSettingsAction(this@VasWebViewViewModel)()
            }
        }

        override fun requestOpenQrcodeScanner() {
            viewModelScope.launch {
                OpenQrScannerAction(this@VasWebViewViewModel)()
            }
        }

        override fun onOnboarding() {
            viewModelScope.launch {
                OpenOnboardingBottomSheet(this@VasWebViewViewModel).execute()
            }
        }

        override fun onPayment(paymentParams: String) {
            Timber.d(paymentParams)
            val dto = paymentParams.fromJsonToClass(VasPaymentDataDto::class.java)
            // Payment data without a token is ignored
            if (dto.token == null) {
                return
            }
            // The parsed DTO is converted with toDto and serialised again, so the bridge gets the
            // converted shape rather than the raw paymentParams string.
            NativeJsBridge.initialiseVasPayment(bridgeEventHandler.mainBridge.bridge, dto.toDto().toJson())
        }

        override fun onLoad(url: String) {
            viewModelScope.launch {
                OpenCustomUrlBottomSheet(this@VasWebViewViewModel, url).execute()
            }
        }

        override fun onOverlayWebView(
            url: String,
            title: String?,
            heightInPercent: Int,
            options: String?,
            miniAppId: String?,
        ) {
            // The id is stored before the launch, so settings already hold it when the overlay
            // action runs. title, heightInPercent and options are not used in this method.
            miniAppId?.let { setMiniAppId(it) }
            viewModelScope.launch {
                OpenCustomUrlBottomSheetAgain(this@VasWebViewViewModel, url).execute()
            }
        }

        override fun setMiniAppId(id: String) {
            settingsRepository.miniAppId = id
        }

        override fun getCanPay() {
            // Returns nothing; any can-pay answer comes back through the bridge.
            NativeJsBridge.requestCanPay(bridgeEventHandler.mainBridge.bridge)
        }

        override fun onCardWorkflowResult(cardWorkflowResult: String) {
            viewModelScope.launch {
                ApplyCardOverlayWorkflowResult(cardWorkflowResult, this@VasWebViewViewModel).run()
            }
        }

        override fun onClose() {
            viewModelScope.launch {
                CloseBottomSheet(this@VasWebViewViewModel).run()
            }
        }

        override fun loadExternalBrowser(url: String) {
            viewModelScope.launch {
                OpenExternalBrowser(this@VasWebViewViewModel, url).run()
            }
        }

        override fun loadPhone(url: String) {
            viewModelScope.launch {
                OpenPhone(this@VasWebViewViewModel, url).run()
            }
        }

        override fun loadMailto(url: String) {
            viewModelScope.launch {
                OpenMailto(this@VasWebViewViewModel, url).run()
            }
        }

        override fun onAllowResumeMiniApp(isResumeAllowed: Boolean) {
            // Written straight into settings with no check.
            settingsRepository.allowResumeMiniApp = isResumeAllowed
        }

        override fun requestSdkUnlock() {
            viewModelScope.launch {
                RequestSdkUnlockAction(this@VasWebViewViewModel)()
            }
        }

        override fun onRequestLocation() {
            // Like the automatic request in init, this path catches the exception when no
            // location provider is set, and it limits the request to the about-merchant case.
            try {
                requestLocation(true)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        override fun onRequestVasHostConfig() {
            viewModelScope.launch {
                RequestVasHostConfig(this@VasWebViewViewModel).execute()
            }
        }

        override val loyaltyData: String?
            get() = settingsRepository.loyaltyData

        override fun share(content: String) {
            viewModelScope.launch {
                ShareAction(this@VasWebViewViewModel, content)()
            }
        }

        override fun onVibrate(payload: String?) {
            // A null payload or a null hapticFeedbackType falls back to DEFAULT. Parsing runs
            // inside tryOrNull, so the vibration still happens with the default type.
            val hapticFeedbackType =
                tryOrNull {
                    payload?.fromJsonToClass(HapticFeedbackDto::class.java)?.hapticFeedbackType
                }
                    ?: HapticFeedbackType.DEFAULT
            deviceService.vibrate(hapticFeedbackType)
        }

        override fun onSound(soundFileName: String) {
            // A failure is only logged, so a sound that cannot be played does not escape into the
            // web view callback.
            runCatching {
                deviceService.playSound(soundFileName)
            }.onFailure {
                Timber.e(it, "Could not play sound $soundFileName")
            }
        }

        override fun requestReview() {
            reviewService.requestReview()
        }

        override fun isFullscreen() {
            viewModelScope.launch {
                // The query returns Unit. The actual answer is the wrapper's current flag, emitted
                // on sendIsFullscreen.
                sendIsFullscreen.emit(isVasFullscreenEnabled())
            }
        }

        override fun setFullscreen(isFullscreen: Boolean) {
            viewModelScope.launch {
                SetVasFullscreenAction(this@VasWebViewViewModel, isFullscreen)()
            }
        }

        override fun onRequestCancelLocalPushNotification(cancelLocalPushNotification: String) {
            viewModelScope.launch {
                CancelLocalPushNotification(cancelLocalPushNotification, this@VasWebViewViewModel).execute()
            }
        }

        override fun onRequestCurrentContractInfo() {
            viewModelScope.launch {
                RequestCurrentContractInfo(this@VasWebViewViewModel).execute()
            }
        }

        override fun onSetContentDeepLink(contentDeepLink: String) {
            viewModelScope.launch {
                SetVasContentDeepLink(contentDeepLink, this@VasWebViewViewModel).execute()
            }
        }

        override fun onSetLocalPushNotification(localPushNotification: String) {
            viewModelScope.launch {
                SetLocalPushNotificationFromVas(localPushNotification, this@VasWebViewViewModel).execute()
            }
        }

        override fun requestVasAssertion(payload: String) {
            viewModelScope.launch {
                RequestVasAssertionAction(payload, this@VasWebViewViewModel)()
            }
        }

        override fun onError(errorType: BCUiError) {
            // Any other BCUiError type is ignored here.
            if (errorType is BCUiNetworkError) {
                webViewOfflineError.value = true
            }
        }

        override fun requestLocationPermission(
            success: () -> Unit,
            error: (BCUiError) -> Unit,
        ) {
            // With no location provider set, neither success nor error is called, so the page
            // receives no answer.
            providerRepository.locationProvider?.requestLocationPermission(
                success = { success() },
                error = { error(it) },
            )
        }

        override fun hideNavigationOfCurrentBottomSheet() {
            isNavigationBarVisible.value = false
        }

        override fun showNavigationOfCurrentBottomSheet() {
            isNavigationBarVisible.value = true
        }
    }

    fun isVasFullscreenEnabled(): Boolean = bcWrapper.isVasFullscreenEnabled()

    /**
     * Throws when no provider is set, so every caller must catch. Results go to publishLocation,
     * and failures are only logged.
     */
    private fun requestLocation(onlyForAboutMerchand: Boolean) {
        val locationProvider = providerRepository.locationProvider
            ?: throw Exception("Location provider provider not set!")

        // Both the callback from onRequestLocation (true) and the init request (false) pass their
        // flag through as forceLocationRequest.
        locationProvider.getLocation(
            success = ::publishLocation,
            error = ::logError,
            forceLocationRequest = onlyForAboutMerchand,
        )
    }

    /**
     * Public so it can run again after construction. Unlike onRequestLocation, it swallows the
     * missing-provider exception without logging.
     */
    fun requestLocationForMainVas() {
        if (!openedFromMainVas) {
            try {
                requestLocation(onlyForAboutMerchand = false)
            } catch (e: Exception) {
                // Ignored
            }
        }
    }

    /**
     * Runs on every location result. The emit happens first, then the host config from the wrapper
     * is serialised and sent to the main bridge.
     */
    private fun publishLocation(location: Location) {
        this.location.tryEmit(location)

        val sdkConfigJson = bcWrapper.sdkHostConfig.toJson()
        NativeJsBridge.setSdkHostConfig(bridgeEventHandler.mainBridge.bridge, sdkConfigJson)
    }

    private fun logError(error: BCUiError) {
        Timber.e(error)
    }

    fun mainVasDidLoad() {
        // Both conditions must hold. An offline error recorded earlier suppresses the mount
        // notification for the rest of this view model's life, unless other code resets
        // webViewOfflineError.
        if (!openedFromMainVas && !webViewOfflineError.value) {
            NativeJsBridge.vasDidMount(bridgeEventHandler.mainBridge.bridge)
        }
    }
}
