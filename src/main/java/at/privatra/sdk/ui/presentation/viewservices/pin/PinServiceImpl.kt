/*
 * Decides which screen or event follows when the PIN flow starts, and shows a PIN prompt on
 * demand. toFirstView, toLegalOrPinView and toPinView form a chain: each step either raises a
 * navigation request or hands over to the next. The last step, instead of navigating, may post a
 * pin view event to the notification repository. requestPin builds a PIN view with its own view
 * model inside a bottom sheet and wires the model's streams and the repositories' streams to the
 * caller's callbacks.
 */
package at.privatra.sdk.ui.presentation.viewservices.pin

import android.content.Context
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnBiometrics
import at.privatra.sdk.ui.business.models.PinViewConfig
import at.privatra.sdk.ui.features.pin.PinVerifyViewModel
import at.privatra.sdk.ui.features.pin.PinView
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.koin.core.component.inject
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPinHandlingMode
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.ui.features.pin.BCUIPinViewEventOnNeedsAuthentication
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinCreated
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.LegalPageNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PinNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.WelcomePageNavigationRequest

internal class PinServiceImpl(
    context: Context,
    private val notificationRepository: NotificationRepository,
    private val userRepository: UserRepository,
    private val settingsRepository: SettingsRepository,
    private val pinRepository: PinRepository
) : PinService, KoinComponent {

    /**
     * Resolved from Koin through inject, which is lazy, so the lookup happens on the first
     * requestPin call.
     */
    private val providerRepository: ProviderRepository by inject()

    override fun toFirstView(
        navigationRequest: ViewRequestImpl<NavigationRequest>,
        changePin: Boolean,
        useBiometrics: Boolean
    ) = when {
        // The welcome page appears only for a new SDK with the page enabled. Any other state goes
        // on to the legal check with changePin and useBiometrics passed along unchanged.
        settingsRepository.config.enableWelcomePage &&
                pinRepository.sdkState == BCSdkState.SDK_NEW ->
            navigationRequest.raise(WelcomePageNavigationRequest)

        else -> toLegalOrPinView(navigationRequest, changePin, useBiometrics)
    }

    override fun toLegalOrPinView(
        navigationRequest: ViewRequestImpl<NavigationRequest>,
        changePin: Boolean,
        useBiometrics: Boolean
    ) = when {
        // The legal page appears when it is enabled and either the SDK is new or the token manager
        // holds legal data. For example, with the page enabled, a non-new SDK whose legal is null
        // goes on to toPinView.
        settingsRepository.config.enableLegalPage &&
                (pinRepository.sdkState == BCSdkState.SDK_NEW || BCTokenDependencyProvider.tokenManager.legal != null) ->
            navigationRequest.raise(LegalPageNavigationRequest)

        else -> toPinView(navigationRequest, changePin, useBiometrics)
    }

    override fun toPinView(
        navigationRequest: ViewRequestImpl<NavigationRequest>,
        changePin: Boolean,
        useBiometrics: Boolean
    ) = when {
        // When PIN verification is on, navigation always goes to the PIN view and the checks below
        // are not reached.
        userRepository.pinVerificationEnabled ->
            navigationRequest.raise(PinNavigationRequest(changePin, useBiometrics))

        // A locked or new token manager makes the service ask the host for authentication instead
        // of navigating.
        !BCTokenDependencyProvider.tokenManager.isUnlocked || BCTokenDependencyProvider.tokenManager
            .state == BCSdkState.SDK_NEW ->
            notificationRepository.post(BCUIPinViewEventOnNeedsAuthentication)

        else -> when (userRepository.pinHandlingMode) {
            // Otherwise the app handles the PIN itself, so the matching created or verified event
            // is posted; any other mode does nothing.
            BCUiPinHandlingMode.PINCREATEDBYAPP ->
                notificationRepository.post(BCUiPinViewEventOnPinCreated)

            BCUiPinHandlingMode.PINVERIFIEDBYAPP ->
                notificationRepository.post(BCUiPinViewEventOnPinVerified)

            else -> Unit
        }
    }

    override fun requestPin(
        disableDelete: Boolean,
        onPinEditingEnded: (ByteArray) -> Unit,
        showBiometrics: Boolean,
        onBiometricsRequested: () -> Unit,
        error: Int?
    ) {
        // Without a current activity the prompt cannot be shown, so the call returns and none of
        // the callbacks ever fire.
        val activity = providerRepository.contextProvider?.activity ?: return
        // the PIN view's enter form, as for a registered wallet: its title follows the failed unlocks
        val model = PinVerifyViewModel(
            PinViewConfig(PinLength.initialize(pinRepository.pinLength), showBiometrics, pinRepository.numberOfMaxUnlockAttempts), false
        )
        val sheet = BottomSheetDialog(activity).apply { setContentView(PinView(activity).apply { viewModel = model }) }
        // A null error leaves the model's own title in place; a given error is pushed into the
        // title relay after the view is attached.
        error?.let(model.title::accept)
        val clear = model.numberPadViewModel.buttonClear.isHidden
        // While deletion is disabled, every false emitted on isHidden is answered with true, which
        // keeps the clear button hidden.
        if (disableDelete) model.disposables.add(clear.filter { !it }.subscribe { clear.accept(true) })
        // Biometrics requests come from the shared notification repository stream filtered to
        // BCUiPinViewEventOnBiometrics. Every subscription here is kept in the model's own
        // disposables, so its lifetime follows the model rather than this service.
        model.disposables.add(notificationRepository.pinViewEvent.filter { it is BCUiPinViewEventOnBiometrics }
            .subscribe { onBiometricsRequested() })
        // Every success emission hands the entered PIN bytes to the caller.
        model.disposables.add(model.success.subscribe { onPinEditingEnded(it) })
        // a wrong PIN leaves the prompt open for another try; a reset closes it
        model.disposables.add(pinRepository.didReset.subscribe { sheet.dismiss() })
        // Shown last, after every subscription is in place.
        sheet.show()
    }
}
