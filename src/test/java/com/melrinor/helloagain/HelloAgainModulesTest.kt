/*
 * Tests the deep link vault and screenshot protection modules through ReactHost. The vault is
 * seeded by writing pending_url and captured_at straight into the module's preferences, which sets
 * the link's age exactly. A link is handed out only if it is younger than the given window, and
 * only once. A link too old is discarded, and clear discards even a fresh one.
 */
package com.melrinor.helloagain

import android.content.Context
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.dorvidex.ReactHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HelloAgainModulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = ReactHost(app)
    private val vault = app.getSharedPreferences("helloagain_deeplink_vault", Context.MODE_PRIVATE)

    /**
     * captured_at is now minus agoMs, so agoMs 10_000 makes a link ten seconds old; commit writes
     * synchronously, before the module reads.
     */
    private fun capture(url: String, agoMs: Long) =
        vault.edit().putString("pending_url", url).putLong("captured_at", System.currentTimeMillis() - agoMs).commit()

    @Test
    fun deepLinkVaultGivesALinkOnlyInsideTheAgeWindowAndOnce() {
        capture("app://offer/1", 10_000)
        assertEquals("app://offer/1", host.call("DeepLinkVaultModule", "consumePendingDeepLink", 30_000.0)!!.value)
        assertNull(host.call("DeepLinkVaultModule", "consumePendingDeepLink", 30_000.0)!!.value)

        capture("app://offer/2", 60_000)
        // Sixty seconds old against a 30-second window, the link is refused, and the stale entry
        // is removed as well.
        assertNull(host.call("DeepLinkVaultModule", "consumePendingDeepLink", 30_000.0)!!.value)
        assertTrue(vault.all.isEmpty())

        capture("app://offer/3", 0)
        // clear resolves and drops even a link captured just now.
        assertEquals("resolve", host.call("DeepLinkVaultModule", "clear")!!.outcome)
        assertNull(host.call("DeepLinkVaultModule", "consumePendingDeepLink", 30_000.0)!!.value)
    }

    @Test
    fun screenshotProtectionSetsAndClearsFlagSecure() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.resume(activity)
        // Reads the flag each time from the live window attributes.
        val secure = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }

        host.call("ScreenshotProtectionModule", "enableProtection")
        assertTrue(secure())
        host.call("ScreenshotProtectionModule", "disableProtection")
        assertEquals(false, secure())
    }
}
