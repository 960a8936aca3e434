package at.privatra.sdk.ui.features.privatra

import android.view.View
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The root screen inflates with its nav host's fragment container, and for a new wallet its first
 * view is the welcome page.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPrivatraFragmentTest {

    @Test
    fun rootScreenInflatesAndShowsTheWelcomePageFirst() {
        val root = showRootScreen()
        assertNotNull(root.requireView().findViewById<View>(R.id.fragmentContainer))
        assertTrue(root.childFragmentManager.findFragmentById(R.id.fragmentContainer) is BCUiWelcomeFragment)
    }
}
