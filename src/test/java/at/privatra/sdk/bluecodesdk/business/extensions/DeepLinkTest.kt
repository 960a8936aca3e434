/*
 * Follows BCUiSdk.handleDeepLinkIfNeeded and setRemotePushNotification through the main page's
 * life. Before the page mounts, a link is kept in SettingsRepository.urlScheme and sent as
 * setDeepLink on mount, after which the field is cleared; once mounted, a link goes straight to
 * the page. A push set while the root fragment is hidden is kept in the repository's config, sent
 * as didReceiveRemotePushNotification when the root is shown again, and then cleared.
 */
package at.privatra.sdk.bluecodesdk.business.extensions

import at.privatra.sdk.bluecodesdk.SdkScreen
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Deep links and pushes reach the main page now when it is ready and shown; otherwise they are kept and replayed. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    // alone in its class (its own JVM): it needs the SDK as it is before any page has mounted
    @Test
    fun deepLinksAreDeliveredWhenVisibleElseStashedAndReplayed() {
        val screen = SdkScreen()
        // Takes the same SettingsRepository the SDK uses from its Koin container, to see what it
        // keeps.
        val settingsRepository = KoinContext.getKoin().get<SettingsRepository>()
        BCUiSdk.handleDeepLinkIfNeeded("shop://vas-request?code=1")
        assertEquals("shop://vas-request?code=1", settingsRepository.urlScheme)

        screen.mountMain()
        assertEquals("shop://vas-request?code=1", JSONObject(screen.dataOf("setDeepLink").toString()).getString("url"))
        // Delivery on mount clears the kept link, so it is not sent a second time.
        assertNull(settingsRepository.urlScheme)

        BCUiSdk.handleDeepLinkIfNeeded("shop://vas-request?code=2")
        assertEquals("shop://vas-request?code=2", JSONObject(screen.dataOf("setDeepLink").toString()).getString("url"))

        // Hiding the root fragment makes the page count as not shown; commitNow and idle apply
        // this before the push is set.
        screen.activity.supportFragmentManager.beginTransaction().hide(screen.root).commitNow()
        screen.idle()
        val push = BCUiRemotePushNotification("payment", "42")
        BCUiSdk.setRemotePushNotification(push)
        assertEquals(push, settingsRepository.config.remotePushNotification)
        assertFalse("didReceiveRemotePushNotification" in screen.calls())

        // Showing the root again is what replays the kept push to the page.
        screen.activity.supportFragmentManager.beginTransaction().show(screen.root).commitNow()
        screen.idle()
        assertEquals("42", JSONObject(screen.dataOf("didReceiveRemotePushNotification").toString()).getString("value"))
        assertNull(settingsRepository.config.remotePushNotification)
    }
}
