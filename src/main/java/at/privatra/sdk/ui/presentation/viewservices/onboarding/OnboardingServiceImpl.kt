/*
 * Opens the onboarding web view in response to UI events and keeps an isInitial flag updated from
 * pin events. Subscriptions made at construction listen for onboarding events from the card view
 * and the vas web view. They also listen for the onboarding tutorial event, after which a payment
 * view event triggers onboarding. completeOnboarding starts it directly for a registered SDK that
 * should auto-start. Every route goes through openOnboarding, where an optional custom
 * interceptor, given isInitial, decides between opening the web view and only reloading cards.
 */
package at.privatra.sdk.ui.presentation.viewservices.onboarding

import android.content.Context

import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEvent
import at.privatra.sdk.ui.features.pin.BCUiPinViewEvent
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinCreated
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerifiedWithBiometrics
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEvent
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEventOnOnboarding
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEvent
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEventOnOnboarding
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetWebViewNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEventForPaymentView
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO

import com.jakewharton.rxrelay2.BehaviorRelay

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

internal class OnboardingServiceImpl(
    private val context: Context,
    private val notificationRepository: NotificationRepository,
    private val providerRepository: ProviderRepository,
    private val cardRepository: CardRepository,
    private val progressService: ProgressService
) : OnboardingService {

    /**
     * Starts as true. It becomes false after a pin is verified by code or biometrics and true
     * again after a pin is created; its value is handed to the custom onboarding interceptor.
     */
    private val isInitial = BehaviorRelay.createDefault(true)

    init {
        subscribePinViewEvents()
        subscribeToEvents()
    }

    override suspend fun completeOnboarding(cardRepository: CardRepository, pinRepository: PinRepository) {
        // Both conditions must hold, and the auto-start check uses the cardRepository passed in,
        // not the constructor one.
        if (pinRepository.sdkState == BCSdkState.SDK_REGISTERED && cardRepository.shouldAutoStartOnboarding()) {
            openOnboarding(null, null)
        }
    }

    private suspend fun startOnboarding(title: String?, url: String?) {
        // Only a null url falls back to the repository. For example, url = "" is not null, so the
        // repository is not asked; takeUnless turns the blank string into null, and the method
        // logs and returns without navigating.
        val onboardingUrl = (url ?: cardRepository.getOnboardingUrl())
            .takeUnless {
                it.isNullOrBlank()
            } ?: kotlin.run {
            Timber.d("Invalid onboarding url.")
            return
        }
        val onboardingTitle =
            title ?: context.getString(R.string.bcui_onboarding_webview_title)
        notificationRepository.post(
            NavigationEventForPaymentView(
                BottomSheetWebViewNavigationRequest(
                    onboardingTitle,
                    onboardingUrl,
                    false,
                    true
                )
            )
        )
    }

    private fun subscribePinViewEvents() {
        notificationRepository.pinViewEvent
            .subscribeIO(::onPinViewEvent)
    }

    private fun subscribeToEvents() {
        // after the onboarding tutorial, onboarding opens with the next payment view event
        notificationRepository.tutorialEvent
            .filter(::isOnboardingTutorialEvent)
            .subscribeIO(::onTutorialEvent)

        notificationRepository.cardViewEvent
            .filter(::isOnboardingCardEvent)
            .subscribeIO(::onCardViewEvent)

        notificationRepository.vasWebViewEvent
            .filter(::isOnboardingVasWebViewEvent)
            .subscribeIO(::onVasWebViewEvent)
    }

    private fun isOnboardingTutorialEvent(it: BCUiTutorialEvent) =
        it is BCUiTutorialEventOnOnboarding

    private fun onTutorialEvent(event: BCUiTutorialEvent) {
        // take(1) ends this subscription after the first payment view event it receives. Each
        // tutorial onboarding event adds its own one-shot subscription, so two tutorial events
        // before a payment event open onboarding twice.
        notificationRepository.paymentViewEvent
            .take(1)
            .subscribeIO(::onPaymentViewEvent)
    }

    private fun onPaymentViewEvent(event: BCUiPaymentViewEvent) {
        openOnboarding(null, null)
    }

    private fun isOnboardingCardEvent(it: BCUiCardViewEvent) =
        it is BCUiCardViewEventOnOnboarding

    private fun onCardViewEvent(event: BCUiCardViewEvent) {
        // The filter already admits only this type; the check smart-casts event so that title and
        // url can be read.
        if (event is BCUiCardViewEventOnOnboarding) {
            openOnboarding(event.title, event.url)
        }
    }

    private fun isOnboardingVasWebViewEvent(it: BCUiVasWebViewEvent) =
        it is BCUiVasWebViewEventOnOnboarding

    private fun onVasWebViewEvent(event: BCUiVasWebViewEvent) {
        openOnboarding(null, null)
    }

    private fun onPinViewEvent(event: BCUiPinViewEvent) {
        // Any other pin event leaves isInitial unchanged.
        when (event) {
            is BCUiPinViewEventOnPinVerified,
            is BCUiPinViewEventOnPinVerifiedWithBiometrics -> isInitial.accept(false)

            is BCUiPinViewEventOnPinCreated -> isInitial.accept(true)
            else -> Unit
        }
    }

    private fun openOnboarding(title: String?, url: String?) {
        // apply returns the non-null provider, so the elvis branch runs only when no custom
        // onboarding provider is set, and then a session is always opened.
        providerRepository.customOnboardingProvider
            ?.apply {
                // Progress stays forced on until the interceptor invokes its callback; the
                // callback's Boolean chooses between opening the web view and reloading cards.
                progressService.forceProgress(true)
                // value!! cannot fail here because the relay was created with a default value.
                getCustomOnboardingInterceptor(isInitial.value!!) {
                    progressService.forceProgress(false)
                    launchOnboarding(it, title, url)
                }
            }
            ?: launchOnboarding(true, title, url)
    }

    private fun launchOnboarding(openSession: Boolean, title: String?, url: String?) {
        if (openSession) {
            // startOnboarding suspends, but this is reached from Rx and interceptor callbacks. It
            // therefore runs in GlobalScope, which is not tied to any lifecycle.
            GlobalScope.launch { startOnboarding(title, url) }
        } else {
            // When the interceptor declines a session, cards are reloaded instead of showing the
            // web view.
            cardRepository.reloadCards()
        }
    }
}
