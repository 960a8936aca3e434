/*
 * Runs PIN entry for verification. It only forwards the entered PIN through success and does not
 * compare it here. It offers a forgot-PIN text button that posts a notification event. It reacts
 * to the repository's count of failed unlocks by resetting the pad, shaking on failures, and
 * switching the title and its colour to warn how many tries remain.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.PinViewConfig
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain
import org.koin.core.component.inject

internal class PinVerifyViewModel(
    val config: PinViewConfig,
    isTransparent: Boolean
) : PinViewModel(
    isTransparent
), KoinComponent {
    private val pinRepository: PinRepository by inject()
    private val notificationRepository: NotificationRepository by inject()

    override var numberPadViewModel: NumberPadViewModel =
        NumberPadViewModel(config.pinLength, config.useBiometrics)

    init {
        // The verify screen hides the main and info buttons and keeps only the text button,
        // relabelled as forgot-PIN.
        buttonVisibility.accept(false)
        buttonTextButtonVisibility.accept(true)
        buttonShowPinInfoVisibility.accept(false)
        disposables.add(buttonAction.subscribeIO(::postPinForgot))
        buttonText.accept(R.string.bcui_numberpad_forgotPin)
        // Same pattern as setup: only a change from false to true passes, so each completed entry
        // needs the pad to report false again first.
        disposables.add(
            numberPadViewModel.pinValid
                .distinctUntilChanged()
                .filter(::isPinValid)
                .subscribeIO(::onPinValid)
        )
        // Every emission, even a repeated count, resets the pad, because no distinctUntilChanged
        // is applied.
        disposables.add(
            pinRepository.numberOfFailedUnlocks
                .subscribeMain(this::onFailedUnlocksChanged)
        )
    }

    private fun postPinForgot(unit: Unit) {
        notificationRepository.post(BCUiPinViewEventOnPinForgot)
    }

    private fun isPinValid(it: Boolean): Boolean {
        return it
    }

    /**
     * A null pin is silently dropped. Otherwise the entered bytes are passed on unchanged.
     */
    private fun onPinValid(valid: Boolean) {
        val pin = numberPadViewModel.pin.value
        pin?.let {
            success.accept(it)
        }
    }

    /**
     * The when branches are checked in order, so 0 wins even when the maximum is 1. For example,
     * with numberOfMaxUnlockAttempts of 3: a count of 1 matches max−2 and shows second-last try, 2
     * matches max−1 and shows last try, and 3 or more shows the plain wrong-PIN text.
     */
    private fun onFailedUnlocksChanged(failedUnlocks: Int) {
        numberPadViewModel.reset.accept(config.pinLength.length)
        if (failedUnlocks > 0) {
            numberPadViewModel.shake.accept(Unit)
        }
        titleColor.accept(
            when (failedUnlocks) {
                0 -> R.color.privatra_blue
                else -> R.color.privatra_light_red
            }
        )
        title.accept(
            when (failedUnlocks) {
                0 -> R.string.bcui_pinview_verifyPin
                config.numberOfMaxUnlockAttempts - 1 -> R.string.bcui_pinview_error_wrongPinLastTry
                config.numberOfMaxUnlockAttempts - 2 -> R.string.bcui_pinview_error_wrongPinSecondLastTry
                else -> R.string.bcui_pinview_error_wrongPin
            }
        )
    }
}
