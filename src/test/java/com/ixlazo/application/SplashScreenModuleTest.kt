/*
 * Shows that the splash module opens one dialog owned by the resumed activity, however often show
 * is called, and that hide dismisses it. A shown-dialog count of one proves the second show added
 * nothing. The content's first child must carry a GradientDrawable background.
 */
package com.ixlazo.application

import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.dorvidex.ReactHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashScreenModuleTest {
    @Test
    fun splashShowsOverTheActivityOnceAndHides() {
        val host = ReactHost()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.resume(activity)

        host.call("SplashScreen", "showSplashScreen")
        host.call("SplashScreen", "showSplashScreen")
        val splash = ShadowDialog.getLatestDialog()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertTrue(splash.isShowing && splash.ownerActivity === activity)
        assertTrue(splash.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).background is GradientDrawable)

        host.call("SplashScreen", "hideSplashScreen")
        assertEquals(false, splash.isShowing)
    }
}
