/*
 * Shows the loading fragment in a fresh Robolectric activity for each style and compares the
 * background colours its root view gets. The helper also checks that the progress view is a
 * LoadingView and returns the root's ColorDrawable colour, so each case comes down to one int. A
 * fragment built directly, without createInstance, carries no style and must match the dark one.
 */
package at.privatra.sdk.ui.features.loader

import android.graphics.drawable.ColorDrawable
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.presentation.views.progress.LoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The older loading screen inflates under Robolectric in the style it is created with; without a
 * style it is dark.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiLoadingFragmentTest {

    private fun show(fragment: BCUiLoadingFragment): Int {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val root = fragment.requireView()
        assertTrue(root.findViewById<android.view.View>(R.id.progress) is LoadingView)
        // The cast assumes the root's background is a plain ColorDrawable; any other drawable
        // fails the test here.
        return (root.background as ColorDrawable).color
    }

    @Test
    fun loadingScreenInflatesInItsStyle() {
        val light = show(BCUiLoadingFragment.createInstance(BCUiLoadingIndicatorStyle.LIGHT))
        val dark = show(BCUiLoadingFragment.createInstance(BCUiLoadingIndicatorStyle.DARK))
        // Created without createInstance, so no style argument is set and the fragment falls back
        // to its default.
        val unstyled = show(BCUiLoadingFragmentImpl())
        // The light style's background is exactly this colour int.
        assertEquals(0xFFFFFFFF.toInt(), light)
        assertEquals(dark, unstyled)
        assertTrue(light != dark)
    }
}
