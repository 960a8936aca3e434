/*
 * Checks the RNSwanBrowser module through a ReactHost on a Robolectric FragmentActivity: open
 * resolves and starts a view intent for the URL, a second open while the browser is shown is
 * refused, the next resume emits swanBrowserDidClose, and a host that was never resumed refuses
 * open.
 */
package io.swan.rnbrowser

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.dorvidex.ReactHost
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RNSwanBrowserModuleTest {
    private val url = "https://example.com/terms"

    @Test
    fun browserOpensOnceUntilTheAppResumesAndNeedsAnActivity() {
        val host = ReactHost()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.modules
        host.resume(activity)
        // Cleared so that the final check sees only the events caused by the calls below.
        host.sentToJs.clear()

        assertEquals("resolve", host.call("RNSwanBrowser", "open", url, JavaOnlyMap.of("animationType", "fade"))!!.outcome)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse(url), started.action to started.data)
        assertEquals("swan_browser_visible", host.call("RNSwanBrowser", "open", url, JavaOnlyMap())!!.value)

        // This resume, after the browser has opened, is what produces the close event.
        host.resume(activity)
        assertEquals(listOf(listOf("emit", "swanBrowserDidClose", null)), host.sentToJs)
        assertEquals("no_current_activity", ReactHost().call("RNSwanBrowser", "open", url, JavaOnlyMap())!!.value)
    }
}
