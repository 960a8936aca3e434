/*
 * Runs PIN setup as two entries that must match: the pad's first completed PIN is kept in
 * firstPin, the mode switches to CONFIRM, and the second entry either goes out through success or
 * sends the mode to ERROR. The mode relay drives the title and which buttons are visible. The
 * pinLength relay drives the text button's label. That button switches between Pin4 and Pin6 and
 * resets the pad to the new length. After a mismatch, a timer returns the screen to SETUP two
 * seconds later if nothing has changed the mode since.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.Pin4
import at.privatra.sdk.ui.business.models.Pin6
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import java.util.Arrays
import java.util.Timer
import kotlin.concurrent.schedule
import org.koin.core.component.inject

internal class PinSetupViewModel(
    private val showPinInfoButton: Boolean,
    isTransparent: Boolean
) : PinViewModel(isTransparent), KoinComponent {

    /**
     * Starts at SETUP. onPinValid moves SETUP or ERROR to CONFIRM, and CONFIRM to success or
     * ERROR. Only the timer moves ERROR back to SETUP.
     */
    private val mode: BehaviorRelay<Mode> = BehaviorRelay.createDefault(Mode.SETUP)
    /**
     * Holds the first entry between the SETUP and CONFIRM steps, and is cleared when the
     * confirmation does not match.
     */
    private var firstPin: ByteArray? = null
    private val pinLength: BehaviorRelay<PinLength> = BehaviorRelay.createDefault(
        Pin4
    )
    private val notificationRepository: NotificationRepository by inject()

    enum class Mode { SETUP, CONFIRM, ERROR }

    override val numberPadViewModel: NumberPadViewModel = NumberPadViewModel(Pin4)

    init {
        buttonTextButtonVisibility.accept(false)
        disposables.add(mode.distinctUntilChanged().subscribeIO(::updateForMode))
        disposables.add(pinLength.distinctUntilChanged().subscribeIO(::updateButtonText))
        disposables.add(buttonAction.subscribeIO(::togglePinLength))
        disposables.add(buttonShowPinInfoAction.subscribeIO(::postShowPinInfo))
        // Because distinctUntilChanged comes before the filter, only a change from false to true
        // reaches onPinValid. A second completed PIN is handled only after the pad has reported
        // false in between.
        disposables.add(
            numberPadViewModel.pinValid
                .distinctUntilChanged()
                .filter(::isPinValid)
                .subscribeIO(::onPinValid)
        )
    }

    /**
     * Falls back to Pin4's length if the relay holds no value.
     */
    private val currentPinLength: Int
        get() = (pinLength.value ?: Pin4).length

    private fun postShowPinInfo(unit: Unit) {
        notificationRepository.post(BCUiPinViewEventOnShowPinInfo)
    }

    /**
     * Sets the title, the button visibility and the info-button visibility from the mode. CONFIRM
     * hides both buttons, and the info button otherwise follows showPinInfoButton.
     */
    private fun updateForMode(mode: Mode?) {

        when (mode) {
            Mode.SETUP ->
                title.accept(R.string.bcui_pinview_setupPin)
            Mode.CONFIRM ->
                title.accept(R.string.bcui_pinview_confirmPin)
            Mode.ERROR ->
                title.accept(R.string.bcui_pinview_error_pinDoesNotMatch)
            null ->
                throw NoWhenBranchMatchedException()
        }
        buttonVisibility.accept(
            when (mode) {
                Mode.CONFIRM -> false
                else -> true
            }
        )
        buttonShowPinInfoVisibility.accept(
            when (mode) {
                Mode.CONFIRM -> false
                else -> showPinInfoButton
            }
        )
    }

    /**
     * The label offers the other length: with Pin4 it shows the six-digit text, and with anything
     * else the four-digit text.
     */
    private fun updateButtonText(length: PinLength?) {
        buttonText.accept(
            when (length) {
                Pin4 -> R.string.bcui_numberpad_digits6
                else -> R.string.bcui_numberpad_digits4
            }
        )
    }

    /**
     * Flips between Pin4 and Pin6 and clears the pad at the new length, for example 4 to 6 digits.
     * Mode and firstPin are left unchanged.
     */
    private fun togglePinLength(event: Unit) {
        pinLength.accept(
            when (pinLength.value) {
                Pin4 -> Pin6
                else -> Pin4
            }
        )
        numberPadViewModel.reset.accept(currentPinLength)
    }

    private fun isPinValid(it: Boolean): Boolean {
        return it
    }

    private fun onPinValid(valid: Boolean) {
        // Reads whatever PIN the pad holds at the moment validity turned true.
        val pin = numberPadViewModel.pin.value
        when (mode.value) {
            Mode.SETUP, Mode.ERROR -> {
                firstPin = pin
                mode.accept(Mode.CONFIRM)
                numberPadViewModel.reset.accept(currentPinLength)
                titleColor.accept(R.color.privatra_blue)
            }
            Mode.CONFIRM ->
                if (pin != null && Arrays.equals(firstPin, pin)) {
                    success.accept(pin)
                } else {
                    firstPin = null
                    mode.accept(Mode.ERROR)
                    numberPadViewModel.reset.accept(currentPinLength)
                    numberPadViewModel.shake.accept(Unit)
                    titleColor.accept(R.color.privatra_light_red)
                    // Go back to setup after showing the mismatch error for a while
                    Timer().schedule(2000) {
                        if (mode.value == Mode.ERROR) {
                            mode.accept(Mode.SETUP)
                            titleColor.accept(R.color.privatra_blue)
                        }
                    }
                }
            // With no mode value, a completed PIN is ignored.
            null -> {}
        }
    }
}
