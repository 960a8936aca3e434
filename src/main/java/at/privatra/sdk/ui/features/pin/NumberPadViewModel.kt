/*
 * Holds the state behind a PIN number pad: the digits entered so far, the expected length, and a
 * model for each of twelve buttons. Digit actions append to an internal list up to the current
 * length, and clear removes the last digit. Each change is republished as a new byte array on pin,
 * together with a validity flag on pinValid. A value pushed into reset changes the length and the
 * dot count and empties the entry; dispose ends only the model's own internal subscriptions.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.business.models.Pin4
import at.privatra.sdk.ui.business.models.PinLength
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable
import java.util.LinkedList
import org.koin.core.component.inject

class NumberPadViewModel constructor(
        private var pinLength: PinLength = Pin4,
        showBiometricsButton: Boolean = false
) : KoinComponent {

    private val disposables = CompositeDisposable()

    private val notificationRepository: NotificationRepository by inject()

    /**
     * Each element is the UTF-8 byte of a digit character, not its numeric value: pressing 7
     * stores 0x37 (55).
     */
    private val pinDigits = LinkedList<Byte>()
    /**
     * Starts as an empty array, so subscribers first see no digits.
     */
    val pin = BehaviorRelay.createDefault<ByteArray>("".encodeToByteArray())
    val pinValid = BehaviorRelay.createDefault(false)
    /**
     * The initial dot count is the length of the pinLength passed in, until a value arrives on
     * reset.
     */
    val numberOfDots = BehaviorRelay.createDefault(pinLength.length)
    /**
     * Each Int pushed here is a new PIN length, which onLengthChanged applies.
     */
    val reset = PublishRelay.create<Int>()
    /**
     * Nothing in this model emits on shake; callers push Unit here to make the view shake the
     * bubbles.
     */
    val shake = PublishRelay.create<Unit>()

    val button0 = CircleButtonModel("0", R.color.privatra_blue, null, {
        // Presses beyond the current length are ignored. With Pin4 and four digits already
        // entered, a fifth press neither adds a digit nor publishes anything.
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("0".encodeToByteArray().first())
            publishPin()
        }
    })

    val button1 = CircleButtonModel("1", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("1".encodeToByteArray().first())
            publishPin()
        }
    })

    val button2 = CircleButtonModel("2", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("2".encodeToByteArray().first())
            publishPin()
        }
    })

    val button3 = CircleButtonModel("3", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("3".encodeToByteArray().first())
            publishPin()
        }
    })

    val button4 = CircleButtonModel("4", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("4".encodeToByteArray().first())
            publishPin()
        }
    })

    val button5 = CircleButtonModel("5", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("5".encodeToByteArray().first())
            publishPin()
        }
    })

    val button6 = CircleButtonModel("6", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("6".encodeToByteArray().first())
            publishPin()
        }
    })

    val button7 = CircleButtonModel("7", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("7".encodeToByteArray().first())
            publishPin()
        }
    })

    val button8 = CircleButtonModel("8", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("8".encodeToByteArray().first())
            publishPin()
        }
    })

    val button9 = CircleButtonModel("9", R.color.privatra_blue, null, {
        if (pinDigits.size < pinLength.length) {
            pinDigits.addLast("9".encodeToByteArray().first())
            publishPin()
        }
    })

    val buttonClear = CircleButtonModel(null, R.color.privatra_blue, R.drawable.bcui_ic_delete, {
        // On an empty entry nothing is removed and nothing is published.
        if (pinDigits.size > 0) {
            pinDigits.removeLast()
            publishPin()
        }
    })

    val buttonBiometrics = CircleButtonModel(null, R.color.privatra_blue, R.drawable.bcui_ic_biometrics, {
        // Only posts an event; the entered digits stay as they are.
        notificationRepository.post(BCUiPinViewEventOnBiometrics)
    })

    init {
        // The biometrics button stays hidden unless it was requested at construction.
        buttonBiometrics.isHidden.accept(!showBiometricsButton)
        // The clear button is hidden while no digit has been entered.
        disposables.add(pin.map { it.isEmpty() }.subscribeIO {
            bindClearVisibility(it)
        })
        disposables.add(reset.subscribeIO {
            onLengthChanged(it)
        })
    }

    /**
     * Read by the view to decide how many bubbles to fill.
     */
    val numberOfFilledDots: Int get() = pinDigits.size

    fun dispose() {
        disposables.dispose()
    }

    private fun bindClearVisibility(hidden: Boolean) {
        buttonClear.isHidden.accept(hidden)
    }

    private fun onLengthChanged(newPinLength: Int) {
        // Any digits entered so far are discarded. The dot count is published before the cleared
        // PIN, so the view rebuilds the bubbles and then recolours them all as empty.
        pinLength = PinLength.initialize(newPinLength)
        numberOfDots.accept(newPinLength)
        pinDigits.clear()
        publishPin()
    }

    private fun publishPin() {
        // toByteArray copies the list, so each emission is a separate array. pinValid is true only
        // at exactly the full length, for example 4 of 4 digits.
        pin.accept(pinDigits.toByteArray())
        pinValid.accept(pinDigits.size == pinLength.length)
    }
}
