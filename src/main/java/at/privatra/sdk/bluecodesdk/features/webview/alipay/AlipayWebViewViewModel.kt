/*
 * Connects an Alipay web view's callbacks to the rest of the SDK. Each callback except errors and
 * location does its work in a coroutine on viewModelScope, so it runs only while the view model is
 * alive. Scanned payment codes go to the native JS bridge, a close request becomes a UI action,
 * and mail, phone and browser links become navigation requests. Location permission requests go to
 * the location provider when one is set.
 */
package at.privatra.sdk.bluecodesdk.features.webview.alipay

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiAction
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.MailtoRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.PhoneRequest
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class AlipayWebViewViewModel(
    private val settingsRepository: SettingsRepository,
    private val uiStateRepository: UiStateRepository,
    private val providerRepository: ProviderRepository,
) : ViewModel() {

    // Falls back to the configured user agent when none was set explicitly
    var userAgent: String? = null
        get() = field ?: settingsRepository.userAgent
        set(value) {
            field = value
        }

    /**
     * Created with default settings, so it keeps no replay and no buffer: emit suspends until
     * every current collector takes the request, and a request emitted while nothing collects is
     * dropped.
     */
    val navRequest = MutableSharedFlow<NavigationRequest>()

    val webViewCallback = object : AlipayWebViewCallback {
        override fun onPayment(code: String) {
            viewModelScope.launch {
                // The code is handed to the main bridge kept by DependencyProvider.
                NativeJsBridge.setQrCodeContent(DependencyProvider.bridgeEventHandler.mainBridge.bridge, code)
            }
        }

        override fun onClose() {
            viewModelScope.launch {
                // Closing is sent as a shared UI action, not done here, so whoever collects
                // uiAction dismisses the bottom sheet.
                uiStateRepository.uiAction.emit(UiAction.OnCloseBottomSheet)
            }
        }

        override fun onError(errorType: BCUiError) {
            // Errors are ignored here
        }

        override fun loadMailto(url: String) {
            viewModelScope.launch {
                navRequest.emit(MailtoRequest(url))
            }
        }

        override fun loadPhone(url: String) {
            viewModelScope.launch {
                navRequest.emit(PhoneRequest(url))
            }
        }

        override fun loadExternalBrowser(url: String) {
            viewModelScope.launch {
                navRequest.emit(ExternalBrowserRequest(url))
            }
        }

        override fun requestLocationPermission(
            success: () -> Unit,
            error: (error: BCUiError) -> Unit
        ) {
            // When no location provider is set, neither success nor error is called.
            providerRepository.locationProvider?.requestLocationPermission(
                success = { success.invoke() },
                error = { error.invoke(it) },
            )
        }
    }

}
