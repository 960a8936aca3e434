/*
 * Turns callbacks from the VAS web view into SDK actions: most become events posted to the
 * notification repository, link-like ones become navigation requests for the fragment's navigation
 * service, and sound and vibration go to the device service. Location arrives from the provider
 * repository and is pushed into a BehaviorRelay that the fragment observes. Construction fails
 * when the config has no appScheme, and it starts a first, unforced location request.
 * overlayWebViewOptions and openedFromMainVas are set by the fragment after construction and are
 * read when a payment is reported.
 */
package at.privatra.sdk.ui.features.vas

import android.location.Location

import androidx.lifecycle.ViewModel

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingStarted
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.device.DeviceService
import at.privatra.sdk.ui.presentation.viewservices.navigation.ExternalBrowserRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.MailtoRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PhoneRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.ShareRequest

import com.jakewharton.rxrelay2.BehaviorRelay

/**
 * View model for a web view where value added services are viewed
 *
 * @suppress
 */
internal class BCUiVasWebViewViewModel(
    settingsRepository: SettingsRepository,
    notificationRepository: NotificationRepository,
    deviceService: DeviceService,
    private val providerRepository: ProviderRepository
) : ViewModel() {

    /**
     * Assigned once in init, as an object that captures the constructor repositories and the
     * device service.
     */
    val webViewCallback: VasWebViewCallback

    val userAgent: String = settingsRepository.userAgent

    // The backing stores for the publicly visible requests
    private val navigationRequests = ViewRequestImpl<NavigationRequest>()
    /**
     * Exposes the relay-backed request store only through the ViewRequest type, so outside code
     * cannot raise requests.
     */
    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequests

    var overlayWebViewOptions: String? = null

    /**
     * Remains null until the fragment binds its arguments; null counts as not false in the payment
     * flag.
     */
    var openedFromMainVas: Boolean? = null

    /**
     * Keeps the latest location and replays it to each new subscriber; it stays empty until a
     * request succeeds.
     */
    val location: BehaviorRelay<Location> = BehaviorRelay.create()

    init {
        // error throws IllegalStateException, so a null appScheme prevents the view model from
        // being created.
        settingsRepository.config.appScheme
            ?: error("Missing Acme UI SDK config parameter 'appScheme'. Please set config in BCUiSDK.initialize().")

        // Request a location at the beginning.
        try {
            // The first request is not forced; a missing location provider is ignored here too.
            requestLocation(false)
        } catch (_: Exception) {
        }

        webViewCallback = object : VasWebViewCallback {
            override fun onClose() {
                notificationRepository.post(BCUiVasWebViewEventOnClose)
            }

            override fun onLoad(url: String) {
                notificationRepository.post(BCUiVasWebViewEventOnLoad(url))
            }

            override fun loadExternalBrowser(url: String) {
                navigationRequests.raise(ExternalBrowserRequest(url))
            }

            override fun loadMailto(url: String) {
                navigationRequests.raise(MailtoRequest(url))
            }

            override fun loadPhone(url: String) {
                navigationRequests.raise(PhoneRequest(url))
            }

            // A given miniAppId is stored in settings before the overlay event is posted; a null
            // one leaves the stored ID unchanged.
            override fun onOverlayWebView(url: String, title: String?, heightInPercent: Int, options: String?, miniAppId: String?) {
                miniAppId?.let {
                    setMiniAppId(it)
                }
                notificationRepository.post(BCUiVasWebViewEventOnOverlayWebView(url, title, heightInPercent, options))
            }

            override fun onSound(soundType: String) {
                deviceService.playSound(soundType)
            }

            override fun onTitleUpdated(title: String) {
                notificationRepository.post(BCUiVasWebViewEventOnTitleUpdated(title))
            }

            // The flag is true when overlay options exist or the view was not opened from the main
            // VAS. For example, options "x" gives true; null options with openedFromMainVas false
            // gives true; null options with true, or still null, gives false.
            override fun onPayment(paymentParams: String) {
                notificationRepository.post(
                    BCUiVasWebViewEventOnPayment(
                        paymentParams,
                        overlayWebViewOptions != null || openedFromMainVas == false
                    )
                )
            }

            override fun onScanner() {
                notificationRepository.post(BCUiVasWebViewEventOnScanner)
            }

            override fun onVibrate() {
                deviceService.vibrate()
            }

            // Read on every access; it throws when no card provider is set.
            override val canPay: Boolean
                get() {
                    return providerRepository.cardProvider?.getCanPay()
                        ?: throw Exception("Card provider not set!")
                }

            override val loyaltyData: String?
                get() = settingsRepository.loyaltyData

            // Two events are posted in order: the VAS onboarding event first, then the tracking
            // event.
            override fun onOnboarding() {
                notificationRepository.post(BCUiVasWebViewEventOnOnboarding)
                notificationRepository.post(BCUiTrackingEventOnOnboardingStarted)
            }

            override fun onError(errorType: BCUiError) {
                notificationRepository.post(BCUiVasWebViewEventOnError(errorType))
            }

            override fun share(content: String) {
                navigationRequests.raise(ShareRequest(content))
            }

            override fun onRequestLocation() {
                // A request from the page forces a fresh location; like the first request, it
                // ignores a missing location provider.
                try {
                    requestLocation(true)
                } catch (_: Exception) {
                }
            }

            override fun setMiniAppId(id: String) {
                settingsRepository.miniAppId = id
            }
        }
    }

    /**
     * On success, the location is pushed into the relay; the failure lambda is empty, so a failed
     * lookup leaves the last value in place. forceUpdate is false for the initial request and true
     * when the page asks. The call throws when no location provider is set, and both callers catch
     * that.
     */
    private fun requestLocation(forceUpdate: Boolean) {
        providerRepository.locationProvider?.getLocation(
            { location ->
                this.location.accept(location)
            },
            { exception ->
            },
            forceUpdate
        ) ?: throw Exception("Location provider provider not set!")
    }
}
