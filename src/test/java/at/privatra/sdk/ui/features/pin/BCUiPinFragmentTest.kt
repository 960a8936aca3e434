/*
 * Inflates the PIN fragment in a Robolectric activity over a freshly started engine and checks two
 * things: the pin view gets the setup view model, because the wallet has no PIN yet, and the
 * environment hint is visible, because the engine isn't in production. The finally block closes
 * the backend and resets the Rx hooks even when an assertion fails.
 */
package at.privatra.sdk.ui.features.pin

import android.view.View
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.ui.R
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The older PIN screen inflates under Robolectric: a new wallet gets the setup pad, and outside production the
 * environment hint shows.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPinFragmentTest {

    @Test
    fun pinScreenShowsTheSetupPadForANewWallet() {
        // Starts the engine with no wallet set up.
        val backend = OldUiPin.start()
        try {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val fragment = BCUiPinFragment.createInstance()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

            val root = fragment.requireView()
            // PinSetupViewModel appears only while no PIN exists; a registered wallet would get
            // another model.
            assertTrue(root.findViewById<PinView>(R.id.pinView)!!.viewModel is PinSetupViewModel)
            assertEquals(View.VISIBLE, root.findViewById<View>(R.id.environmentHint)!!.visibility)
        } finally {
            backend.close()
            // Without the reset, the scheduler hooks would leak into later tests in the same
            // process.
            RxJavaPlugins.reset()
            RxAndroidPlugins.reset()
        }
    }
}
