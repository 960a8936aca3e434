/*
 * Turns callbacks from the onboarding web view into work on other layers. Card workflow results,
 * tracking events and push-style requests are passed through NativeJsBridge to the main bridge
 * held by bridgeEventHandler. Links and prefill data go out on shared flows for the view to
 * collect. Most callbacks run in viewModelScope, so their pending work is cancelled when the view
 * model is cleared. Construction fails unless the settings config has an appScheme, so the SDK
 * must be configured before this view model is created.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiAction
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.MailtoRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.PhoneRequest
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CardOverlayWorkflowDto
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenOnboardingRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.RemotePushNotificationDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toRemotePushNotificationDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.rust.extenstions.tryFromJsonToClass
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Collaborates [settingsRepository, providerRepository, uiStateRepository] and provides bridge with user action data.
 * interacts with Rust Layer
 */
internal class OnboardingWebViewViewModel(
    private val settingsRepository: SettingsRepository,
    uiStateRepository: UiStateRepository,
    internal val providerRepository: ProviderRepository,
    internal val bridgeEventHandler: BridgeEventHandler,
) : ViewModel() {

    var isProgressBarEnabled: Boolean = true

    /**
     * Created with no replay or buffer, so emit waits until every current collector takes the
     * request, and a request emitted while nothing collects is dropped.
     */
    val navRequest = MutableSharedFlow<NavigationRequest>()

    /**
     * Emits null when no custom onboarding provider is set, so collectors must handle a missing
     * value.
     */
    val sendEncryptedOnboardingPrefillData: MutableSharedFlow<String?> = MutableSharedFlow()

    val userAgent: String
        get() = settingsRepository.userAgent

    /**
     * Throwing here stops construction, so a missing appScheme shows up when the view model is
     * first built rather than later inside the web view.
     */
    init {
        if (settingsRepository.config.appScheme == null) {
            throw IllegalStateException("Missing Privatra UI-Web SDK config parameter 'appScheme'. Please set config in BCUiWebSDK.initialize().")
        }
    }

    /**
     * The object is built during construction, which lets onClose use the uiStateRepository
     * constructor parameter even though it is not stored as a property.
     */
    val webViewCallback = object : OnboardingWebViewCallback {
        override fun onError(errorType: BCUiError) {
        }

        // The JSON is parsed and then serialized again before it reaches the bridge. If parsing
        // gives null, nothing is forwarded and the web view gets no reply.
        override fun onCardWorkflowResult(cardWorkflowResult: String) {
            viewModelScope.launch {
                cardWorkflowResult.tryFromJsonToClass(CardOverlayWorkflowDto::class.java)?.let {
                    NativeJsBridge.setCardOverlayWorkflowResult(
                        bridgeEventHandler.mainBridge.bridge,
                        it.toJson()
                    )
                }
            }
        }

        override fun onRequestEncryptedOnboardingPrefillData() {
            viewModelScope.launch {
                val prefillData = providerRepository.customOnboardingProvider?.getEncryptedPrefillData()
                sendEncryptedOnboardingPrefillData.emit(prefillData)
            }
        }

        override fun onOnboardingTrackingEvent(event: String) {
            viewModelScope.launch {
                NativeJsBridge.setOnboardingTrackingEvent(bridgeEventHandler.mainBridge.bridge, event)
            }
        }

        override fun onAllowResumeOnboarding(isResumeAllowed: Boolean) {
            // Stored at once on the calling thread, unlike the other callbacks, which launch
            // coroutines.
            settingsRepository.allowResumeOnboarding = isResumeAllowed
        }

        // If no location provider is set, neither success nor error is called, so the web view
        // gets no answer.
        override fun requestLocationPermission(success: () -> Unit, error: (BCUiError) -> Unit) {
            providerRepository.locationProvider?.requestLocationPermission(
                { runSuccess(success) },
                { runError(error, it) }
            )
        }

        // A nullable payload is mapped from an onboarding request to a RemotePushNotificationDto.
        // The bridge then handles it the same way as an incoming remote push notification.
        override fun onRequestOpenOnboarding(payload: String?) {
            viewModelScope.launch {
                OpenOnboardingRequestDto()
                    .fromJson(payload)
                    .toRemotePushNotificationDto()
                    .let {
                        NativeJsBridge.didReceiveRemotePushNotification(
                            bridgeEventHandler.mainBridge.bridge,
                            it.toJson()
                        )
                    }
            }
        }

        // Sends a fixed notification that leads to the bank account settings, using the same push
        // path as onRequestOpenOnboarding.
        override fun onRequestOpenBankAccountSettings() {
            viewModelScope.launch {
                RemotePushNotificationDto
                    .createToSettingsBankAccounts()
                    .let {
                        NativeJsBridge.didReceiveRemotePushNotification(
                            bridgeEventHandler.mainBridge.bridge,
                            it.toJson()
                        )
                    }
            }
        }

        private fun runSuccess(function: () -> Unit) {
            function()
        }

        private fun runError(function: (BCUiError) -> Unit, error: BCUiError) {
            function(error)
        }

        override fun onClose() {
            viewModelScope.launch {
                // Closing is only requested through uiAction; whoever collects that flow dismisses
                // the bottom sheet.
                uiStateRepository.uiAction.emit(UiAction.OnCloseBottomSheet)
            }
        }

        // Each link kind becomes its own NavigationRequest subtype, so the collecting view can
        // choose how to open it.
        override fun loadMailto(url: String) {
            viewModelScope.launch {
                navRequest.emit(MailtoRequest(url = url))
            }
        }

        override fun loadPhone(url: String) {
            viewModelScope.launch {
                navRequest.emit(PhoneRequest(url = url))
            }
        }

        override fun loadExternalBrowser(url: String) {
            viewModelScope.launch {
                navRequest.emit(ExternalBrowserRequest(url = url))
            }
        }
    }
}
