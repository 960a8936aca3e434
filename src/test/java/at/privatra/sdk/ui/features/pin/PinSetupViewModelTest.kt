/*
 * Drives PinSetupViewModel through its number pad and checks the title, title colour, button state
 * and pad contents after each entry. With IO work trampolined, every typed digit is fully
 * processed when type() returns, so assertions can follow immediately. The success stream is
 * subscribed before any typing so the one confirmed PIN is captured, and each test disposes the
 * model at its end.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.Pin6
import at.privatra.sdk.ui.features.pin.OldUiPin.type
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse

import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The older PIN setup: a PIN typed on the number pad, confirmed by a second entry; a mismatch
 * starts over; the length toggle switches between four and six digits.
 */
@RunWith(RobolectricTestRunner::class)
class PinSetupViewModelTest {

    @Before
    fun setUp() {
        // Runs IO-scheduled work on the test thread; tearDown resets the plugins so this does not
        // carry into other test classes.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun pinIsSetOnlyWhenConfirmedWithTheSameDigits() {
        val model = PinSetupViewModel(showPinInfoButton = true, isTransparent = false)
        // Subscribed before typing, so every emission of success is recorded.
        val created = model.success.test()

        model.numberPadViewModel.type("1234")
        // Four digits complete the first PIN: the title asks for confirmation, the length button
        // hides and the pad is emptied for the second entry.
        assertEquals(R.string.bcui_pinview_confirmPin, model.title.value)
        assertFalse(model.buttonVisibility.value!!)
        assertEquals(0, model.numberPadViewModel.pin.value!!.size)

        // "1243" differs from "1234" in its last two digits, so the title turns to the mismatch
        // error in red and nothing is emitted.
        model.numberPadViewModel.type("1243")
        assertEquals(R.string.bcui_pinview_error_pinDoesNotMatch, model.title.value)
        assertEquals(R.color.privatra_light_red, model.titleColor.value)
        created.assertNoValues()

        // after a mismatch the next entry is a new first PIN
        model.numberPadViewModel.type("5678")
        assertEquals(R.string.bcui_pinview_confirmPin, model.title.value)
        model.numberPadViewModel.type("5678")
        created.assertValueCount(1)
        // The emitted value is the digit characters as bytes, so "5678" must arrive as the four
        // character codes of "5678".toByteArray().
        assertArrayEquals("5678".toByteArray(), created.values()[0])
        model.dispose()
    }

    @Test
    fun lengthToggleTakesSixDigitsAndClearsThePad() {
        val model = PinSetupViewModel(showPinInfoButton = false, isTransparent = false)
        val pad = model.numberPadViewModel
        // The model starts at four digits, so the button offers six.
        assertEquals(R.string.bcui_numberpad_digits6, model.buttonText.value)
        pad.type("12")

        // Toggling to six digits flips the button to offer four, shows six dots and drops the two
        // digits already typed.
        model.buttonAction.accept(Unit)
        assertEquals(R.string.bcui_numberpad_digits4, model.buttonText.value)
        assertEquals(6, pad.numberOfDots.value)
        assertEquals(0, pad.pin.value!!.size)

        pad.type("12345")
        // Five digits fall short of six, so the PIN is not valid yet.
        assertFalse(pad.pinValid.value!!)
        pad.buttonClear.action!!.invoke()
        // Clear removes one digit: five become four.
        assertEquals(4, pad.pin.value!!.size)
        // four digits are no PIN any more: the sixth digit completes it
        pad.type("56")
        // Four digits plus "56" make six, which completes the first PIN; the pad empties and keeps
        // six dots for the confirmation.
        assertEquals(R.string.bcui_pinview_confirmPin, model.title.value)
        assertEquals(0, pad.pin.value!!.size)
        assertEquals(6, pad.numberOfDots.value)
        model.dispose()
    }

    @Test
    fun sixDigitPadStartsWithSixDots() {
        // Passing Pin6 to the constructor gives six dots without any toggle.
        assertEquals(6, NumberPadViewModel(Pin6).numberOfDots.value)
    }
}
