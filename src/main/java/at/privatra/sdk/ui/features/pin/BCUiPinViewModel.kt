/*
 * Drives the PIN screen: it picks setup or verify mode from the SDK state, reacts to entered
 * codes, and reports results as notifications. The current screen model lives in the pinViewModel
 * relay. Each model pushed there gets its success stream wired to onPinEntered and its
 * settings-button stream wired to onSettingsUnlockRequested. initialize must run with an activity
 * first, because the reset handler, biometric unlock and settings unlock all read the weakly held
 * activity. Changing a PIN takes two steps: verify the old code, keep it in lastPinCode, then
 * collect and save the new one.
 */
package at.privatra.sdk.ui.features.pin

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.bluecodesdk.business.models.BCUiNetworkError
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.models.PinViewConfig
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnAllowResume
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import timber.log.Timber

internal class BCUiPinViewModel(
    private val context: Application,
    private val pinRepository: PinRepository,
    private val notificationRepository: NotificationRepository,
    private val cardRepository: CardRepository,
    private val userRepository: UserRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Held weakly so the view model does not keep an activity alive. Once the activity is
     * collected, the reset handler, the biometric prompt and the settings unlock do nothing.
     */
    private var activityRef: WeakReference<FragmentActivity>? = null
    private var showPinInfoButton: Boolean = false

    private val disposables = CompositeDisposable()

    private val navigationRequestImpl = ViewRequestImpl<NavigationRequest>()
    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequestImpl

    private val messageRequestImpl = ViewRequestImpl<MessageRequest>()
    val messageRequest: ViewRequest<MessageRequest> = messageRequestImpl

    val pinViewModel: BehaviorRelay<PinViewModel> = BehaviorRelay.create()

    val visibility: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)
    val settingsVisible: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)
    /**
     * Computed once at construction, so later config changes are not reflected. It is true for
     * every environment except PRODUCTION.
     */
    val environmentHintVisible = settingsRepository.config.sdkEnvironment != BCUiEnvironment.PRODUCTION

    var progressService: ProgressService? = null

    /**
     * Selects the change flow over first setup or unlock in createVerifyViewModel, onPinEntered,
     * verifyPin and handleError.
     */
    private var isChangingPin: Boolean = false
    private var useBiometrics: Boolean = false
    /**
     * Set only after the old PIN verifies during a change. savePin passes it to changePin as the
     * current code.
     */
    private var lastPinCode: ByteArray? = null

    /**
     * While changing the PIN the config always has biometrics off, so the old PIN has to be typed.
     * The same config is also handed to unlockWithSettings.
     */
    private fun createVerifyViewModel(): PinVerifyViewModel {
        return PinVerifyViewModel(
            config = PinViewConfig(
                pinLength = PinLength.initialize(pinRepository.pinLength),
                useBiometrics = !isChangingPin && pinRepository.useBiometrics,
                numberOfMaxUnlockAttempts = pinRepository.numberOfMaxUnlockAttempts
            ),
            isTransparent = settingsRepository.config.enableTransparentBackground
        )
    }

    private fun getPinSetupViewModel(): PinSetupViewModel {
        return PinSetupViewModel(
            showPinInfoButton = showPinInfoButton,
            isTransparent = settingsRepository.config.enableTransparentBackground
        )
    }

    init {
        // Posts an allow-resume event with false as soon as the view model is constructed, before
        // initialize runs.
        notificationRepository.post(BCUiWebViewEventOnAllowResume(false))
        // The relay calls this for every model accepted. The inner subscriptions are added to
        // disposables and stay there until onCleared, so a model keeps its wiring after it is
        // replaced.
        disposables.add(pinViewModel.subscribeIO { pinViewModel ->
            // whenever a new pin view model is created, we bind it to the Rx
            // events. this is basically a completely state-driven approach.
            disposables.add(pinViewModel.success.subscribeIO { pinCode ->
                // when a pin has been entered
                onPinEntered(pinViewModel, pinCode)
            })
            disposables.add(pinViewModel.onSettingsButtonClicked.subscribeIO {
                // when the settings button was clicked
                onSettingsUnlockRequested()
            })
        })
        disposables.add(notificationRepository.pinViewEvent.subscribeIO { onPinViewEvent(it) })

        // Re-runs initialize with only the activity, so changePin, useBiometrics and
        // showPinInfoButton fall back to false after a reset.
        disposables.add(pinRepository.didReset.subscribeIO {
            // when the pin is reset, we need to initialize again
            activityRef?.get()?.also { activity ->
                initialize(activity = activity)
            }
        })
    }

    fun initialize(
        changePin: Boolean = false,
        useBiometrics: Boolean = false,
        showPinInfoButton: Boolean = false,
        activity: FragmentActivity
    ) {
        // The view starts visible only if the user has PIN verification enabled.
        this.visibility.accept(userRepository.pinVerificationEnabled)
        // don't show the settings if the change comes from settings
        this.settingsVisible.accept(pinRepository.isLocked.blockingFirst() && !changePin)
        this.isChangingPin = changePin
        this.useBiometrics = useBiometrics
        this.showPinInfoButton = showPinInfoButton
        this.activityRef = WeakReference(activity)

        // The change flow always starts by verifying the current PIN. For any other SDK state,
        // initialize throws to its caller and pushes no model.
        if (changePin) {
            if (pinRepository.sdkState == BCSdkState.SDK_REGISTERED) {
                // When the user wants to change pin, we will verify the current one.
                pinViewModel.accept(createVerifyViewModel())
            } else {
                throw IllegalStateException("SdkState must be SDK_REGISTERED, otherwise the pin cannot be changed.")
            }
        } else {
            val pinViewModel =
                when (pinRepository.sdkState) {
                    BCSdkState.SDK_NEW -> PinSetupViewModel(
                        showPinInfoButton = showPinInfoButton,
                        isTransparent = settingsRepository.config.enableTransparentBackground
                    )

                    BCSdkState.SDK_REGISTERED -> {
                        if (pinRepository.useBiometrics) {
                            // The biometric prompt runs in a coroutine and the verify model is
                            // still pushed, so the keypad is available if the prompt fails or is
                            // dismissed.
                            promptBiometricUnlock()
                        }
                        createVerifyViewModel()
                    }
                }
            this.pinViewModel.accept(pinViewModel)
        }
    }

    override fun onCleared() {
        // Disposing here also ends the subscriptions made for every pin model pushed so far.
        disposables.dispose()
        super.onCleared()
    }

    /**
     * This method is called when a pin has been entered by the user
     */
    private fun onPinEntered(
        pinViewModel: PinViewModel,
        pinCode: ByteArray
    ) {
        // A verify model means either an unlock or the first step of a change. verifyPin tells
        // these apart by isChangingPin.
        if (pinViewModel is PinVerifyViewModel) {
            viewModelScope.launch {
                verifyPin(pinCode)
            }
        } else if (pinViewModel is PinSetupViewModel) {
            // The view stays hidden while the PIN is saved or the biometrics dialog is shown. In
            // setup mode, only the action of handleError's dialog shows it again.
            visibility.accept(false)

            // A setup model while changing is the second step, after the old PIN has verified.
            if (isChangingPin) {
                viewModelScope.launch {
                    savePin(pinCode)
                }
            } else {
                // Both dialog buttons end in setupPinCode and differ only in the biometrics flag
                // passed.
                if (pinRepository.isBiometricsAvailable()) {
                    val skipButton = BCUiDialogModel.ActionModel(
                        title = context.getString(R.string.bcui_button_skip),
                        type = BCUiDialogModel.ActionModel.Type.CANCEL
                    ).apply {
                        action = { setupPinCode(pinCode, false) }
                    }
                    val enableButton = BCUiDialogModel.ActionModel(
                        title = context.getString(R.string.bcui_pinview_dialog_biometrics_cta),
                        type = BCUiDialogModel.ActionModel.Type.PRIMARY
                    ).apply {
                        action = { setupPinCode(pinCode, true) }
                    }
                    messageRequestImpl.raise(
                        DialogRequest(
                            BCUiDialogModel(
                                iconRes = R.drawable.bcui_ic_biometrics,
                                iconTintColorRes = R.color.privatra_blue,
                                title = context.getString(R.string.bcui_pinview_dialog_biometrics_title),
                                message = context.getCustomString(R.string.bcui_pinview_dialog_biometrics_message),
                                actions = listOf(skipButton, enableButton)
                            )
                        )
                    )
                } else {
                    setupPinCode(pinCode, false)
                }
            }

        }
    }

    /**
     * Verifies the entered pin; when changing the pin, continues with entering the new one
     */
    private suspend fun verifyPin(pinCode: ByteArray) {
        try {
            // The flow continues only on true. A false result posts no event and leaves the
            // current model in place.
            val verified = pinRepository.unlock(pinCode, isChangingPin, useBiometrics)
            if (verified && isChangingPin) {
                // The old code is kept for changePin. Pushing the setup model rebinds its success
                // stream, so the next code goes through the setup branch of onPinEntered.
                lastPinCode = pinCode
                pinViewModel.accept(getPinSetupViewModel())
            } else if (verified) {
                notificationRepository.post(BCUiPinViewEventOnPinVerified)
            }
        } catch (e: Exception) {
            // Cancellation, such as viewModelScope ending in onCleared, is swallowed instead of
            // being shown as an error dialog.
            if (e !is CancellationException) {
                handleError(e)
            }
        }
    }

    /**
     * Replaces the previously verified pin with the new one
     */
    private suspend fun savePin(pinCode: ByteArray) {
        try {
            // If no old PIN was stored, checkNotNull throws IllegalStateException. The catch below
            // turns it into the error dialog.
            pinRepository.changePin(checkNotNull(lastPinCode), pinCode)
            notificationRepository.post(BCUiPinViewEventOnPinChanged)
        } catch (e: Exception) {
            if (e !is CancellationException) {
                handleError(e)
            }
        }
    }

    private fun setupPinCode(pinCode: ByteArray, useBiometrics: Boolean) {
        viewModelScope.launch {
            try {
                // Only a true result posts the created event. False posts nothing and raises no
                // dialog.
                if (pinRepository.setupPin(pinCode, useBiometrics)) {
                    notificationRepository.post(BCUiPinViewEventOnPinCreated)
                }
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    handleError(e)
                }
            }
        }
    }

    /**
     * Every failure type is logged and shown with the same network-error dialog. In change mode
     * the dialog action posts the pin-changed event. Otherwise it pushes a fresh model of the
     * current kind, which resets the entry and rebinds its streams, and makes the view visible
     * again.
     */
    internal fun handleError(e: Exception? = null) {
        Timber.e(e)
        messageRequestImpl.raise(
            DialogRequest(
                BCUiNetworkError
                    .toDialogModel(context) {
                        if (this.isChangingPin) {
                            notificationRepository.post(BCUiPinViewEventOnPinChanged)
                        } else {
                            pinViewModel.accept(
                                if (pinViewModel.value is PinVerifyViewModel) createVerifyViewModel()
                                else getPinSetupViewModel()
                            )
                            visibility.accept(true)
                        }
                    }
            )
        )
    }

    private fun promptBiometricUnlock() {
        activityRef?.get()?.also { activity ->
            viewModelScope.launch {
                try {
                    // Any exception, cancellation included, is dropped. A false result posts
                    // nothing, so only a successful prompt produces an event.
                    val unlocked = pinRepository.unlockWithBiometrics(activity)
                    if (unlocked) {
                        notificationRepository.post(BCUiPinViewEventOnPinVerifiedWithBiometrics)
                    }
                } catch (e: Exception) {
                    // a failed biometric unlock is ignored, the pin can still be entered
                }
            }
        }
    }

    //region Event callbacks
    private fun onPinViewEvent(event: BCUiPinViewEvent) {
        // Only the biometrics event triggers work: it starts the biometric prompt. Every other
        // event type is ignored.
        when (event) {
            is BCUiPinViewEventOnBiometrics -> promptBiometricUnlock()
            else -> Unit
        }
    }

    /**
     * This method is called when the user has requested to unlock using the native settings
     */
    private fun onSettingsUnlockRequested() = viewModelScope.launch {
        // Returns the launched Job. The verify model is built only to borrow its config and is
        // never pushed to the relay.
        activityRef?.get()?.also { activity ->
            try {
                val unlocked = pinRepository.unlockWithSettings(
                    pinViewConfig = createVerifyViewModel().config,
                    activity = activity
                )

                if (unlocked) {
                    notificationRepository.post(BCUiPinViewEventOnPinVerifiedWithSettings)
                }
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    handleError(e)
                }
            }
        }
    }
    //endregion

}
