/*
 * Shows the root screen through showRootScreen, whose PIN repository reports a new SDK state and
 * whose config turns the legal page off. The test then checks the nav host's container and follows
 * the welcome page's button to the PIN view.
 */
package at.privatra.sdk.ui.features.privatra

import android.os.Looper
import android.view.View
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.pin.BCUiPinFragment
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The root screen, with only the older UI configured, inflates with its nav host's fragment container; for a new
 * wallet its first view is the welcome page, whose button goes on to the PIN view.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPrivatraFragmentTest {

    @Test
    fun rootScreenShowsTheWelcomePageThenThePinView() {
        val root = showRootScreen()
        // The container must exist in the inflated layout, or the child fragment lookups below
        // would prove nothing.
        assertNotNull(root.requireView().findViewById<View>(R.id.fragmentContainer))
        assertTrue(root.childFragmentManager.findFragmentById(R.id.fragmentContainer) is BCUiWelcomeFragment)

        // continue goes on to the PIN view (the legal page is off)
        root.requireView().findViewById<View>(R.id.buttonFinish)!!.performClick()
        // Runs the transaction the click posted; without it, the container would still hold the
        // welcome page.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(root.childFragmentManager.findFragmentById(R.id.fragmentContainer) is BCUiPinFragment)
    }
}
