/*
 * Posts a scheduling request with delay 0 to the main page's bridge, waits until the system
 * notification manager lists the notification, and checks its tag and title. The notification's
 * content intent is then passed to BCUiSdk.handleNotificationDeepLinkIfAny, which must accept it
 * and send its deep link to the page as setDeepLink. Posting the cancel event with the same
 * identifier removes the notification.
 */
package at.privatra.sdk.bluecodesdk.features.main

import android.app.NotificationManager
import android.content.Context
import at.privatra.sdk.bluecodesdk.SdkScreen
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A local notification the page schedules (event 48) is shown by the notification service's worker, its tap intent
 * carries the deep link that BCUiSdk hands back to the page, and event 82 cancels it.
 */
@RunWith(RobolectricTestRunner::class)
class LocalNotificationTest {

    @Test
    fun schedulesShowsAndCancels() {
        val screen = SdkScreen()
        val page = screen.mountMain()
        screen.post(
            page, 48,
            JSONObject().put("identifier", "paid").put("title", "Paid").put("message", "3.50 EUR").put("delayMs", 0)
                .put("deepLink", "dorvidex://vas-request?code=7"),
        )
        val notifications = screen.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is not there at once, so the screen is pumped until the manager lists
        // it.
        screen.until { notifications.activeNotifications.isNotEmpty() }
        val shown = notifications.activeNotifications.single()
        // The request's identifier becomes the notification tag, which the cancel request later
        // matches.
        assertEquals("paid", shown.tag)
        assertEquals("Paid", shown.notification.extras.getString("android.title"))

        // savedIntent is the intent the PendingIntent wraps, which is what a tap would deliver.
        val tap = shadowOf(shown.notification.contentIntent).savedIntent
        // Cleared so the setDeepLink read below can only come from handing over the tap intent.
        screen.traffic.clear()
        assertTrue(BCUiSdk.handleNotificationDeepLinkIfAny(tap))
        screen.idle()
        assertEquals("dorvidex://vas-request?code=7", JSONObject(screen.dataOf("setDeepLink") as String).getString("url"))

        screen.post(page, 82, JSONObject().put("identifier", "paid"))
        assertTrue(notifications.activeNotifications.isEmpty())
    }
}
