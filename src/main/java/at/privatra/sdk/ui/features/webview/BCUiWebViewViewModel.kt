/*
 * Bridges web view callbacks to the rest of the SDK. External browser, mail and phone links become
 * navigation requests, which the fragment routes to its navigation service. Loading, progress,
 * title, close, error and resume signals are posted as web view events to the notification
 * repository, where the fragment reads the loading and progress events. Location permission
 * requests go to the location provider, if one is set.
 */
package at.privatra.sdk.ui.features.webview

import androidx.lifecycle.ViewModel

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.MailtoRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PhoneRequest

internal class BCUiWebViewViewModel(
    settingsRepository: SettingsRepository,
    private val notificationRepository: NotificationRepository,
    private val providerRepository: ProviderRepository
) : ViewModel() {

    /**
     * Kept private so only this view model raises requests, while the fragment sees the read-only
     * ViewRequest.
     */
    private val navigationRequests = ViewRequestImpl<NavigationRequest>()
    val navigationRequest: ViewRequest<NavigationRequest> get() = navigationRequests

    val userAgent = settingsRepository.userAgent

    val webViewCallback = object : WebViewCallback {

        override fun loadExternalBrowser(url: String) {
            navigationRequests.raise(ExternalBrowserRequest(url))
        }

        override fun loadMailto(url: String) {
            navigationRequests.raise(MailtoRequest(url))
        }

        override fun loadPhone(url: String) {
            navigationRequests.raise(PhoneRequest(url))
        }
        override fun onAllowResume(isResumeAllowed: Boolean) {
            notificationRepository.post(BCUiWebViewEventOnAllowResume(isResumeAllowed))
        }

        override fun onClose() {
            notificationRepository.post(BCUiWebViewEventOnClose)
        }

        override fun onError(errorType: BCUiError) {
            notificationRepository.post(BCUiWebViewEventOnError(errorType))
        }

        override fun onLoadingProgressChanged(progress: Int) {
            notificationRepository.post(BCUiWebViewEventOnLoadingProgressChanged(progress))
        }

        override fun onShowLoading(isLoading: Boolean) {
            notificationRepository.post(BCUiWebViewEventOnLoading(isLoading))
        }

        override fun onTitleUpdated(title: String) {
            notificationRepository.post(BCUiWebViewEventOnTitleUpdated(title))
        }

        // If no location provider is set, neither success nor error is called, so the caller gets
        // no answer.
        override fun requestLocationPermission(success: () -> Unit, error: (BCUiError) -> Unit) {
            providerRepository.getLocationProvider()?.requestLocationPermission(
                success = { success() },
                error = { error(it) }
            )
        }
    }

    var isProgressBarEnabled: Boolean = true

    init {
        // Construction fails with IllegalStateException when appScheme is missing from the config,
        // so the screen cannot be created without it.
        check(settingsRepository.config.appScheme != null) {
            "Missing Privatra UI SDK config parameter 'appScheme'. Please set config in BCUiSDK.initialize()."
        }
    }
}
