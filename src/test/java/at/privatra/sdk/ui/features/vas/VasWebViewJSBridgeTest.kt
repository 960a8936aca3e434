/*
 * Builds BCUiVasWebViewViewModel on the Koin repositories and sets its webViewCallback on a
 * VasWebView. It then takes the JavaScript interface registered as "privatra" from Robolectric's
 * shadow WebView and calls its methods as the page would. Events are read from vasWebViewEvent
 * only after the main looper is idled, since the callback's results arrive there.
 */
package at.privatra.sdk.ui.features.vas

import android.os.Looper
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.injection.InjectionModules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The VAS page's messages, through the interface VasWebView registers, reach the screen's callback and leave as its
 * events; a message the bridge cannot read is dropped.
 */
@RunWith(RobolectricTestRunner::class)
class VasWebViewJSBridgeTest {

    @Test
    fun pageMessagesReachTheScreensCallback() {
        val app = RuntimeEnvironment.getApplication()
        InjectionModules.init(app)
        val koin = KoinContext.getKoin()
        val settings = koin.get<SettingsRepository>().apply { config = BCUiConfig(appScheme = "dorvidex", supportedLanguages = listOf(BCUiLanguage.EN)) }
        val notifications = koin.get<NotificationRepository>()
        val viewModel = BCUiVasWebViewViewModel(settings, notifications, koin.get(), koin.get())
        val webView = VasWebView(app).apply { callback = viewModel.webViewCallback }
        // The cast fails if nothing is registered under "privatra" or if the registered object is
        // not a VasWebViewJSBridge.
        val bridge = shadowOf(webView).getJavascriptInterface("privatra") as VasWebViewJSBridge
        val events = notifications.vasWebViewEvent.test()

        // A readable overlay request; its "half" height arrives in the event as 100, as asserted
        // below.
        bridge.native_bc_open_webview_overlay_with_url("""{"url":"https://127.0.0.1/mini","heightInPercent":"half","miniAppId":"app-7"}""")
        // Text that is not JSON is dropped without an event, and the bridge call returns normally.
        bridge.native_bc_open_webview_overlay_with_url("no json")
        // Set before the payment message, since it decides isOverlayWebView in the payment event.
        viewModel.openedFromMainVas = false
        bridge.native_bc_initiate_payment("code-1")
        // Runs the posted work before any event is counted.
        shadowOf(Looper.getMainLooper()).idle()

        // Two events, overlay then payment; the unreadable message adds none.
        assertEquals(2, events.valueCount())
        val overlay = events.values()[0] as BCUiVasWebViewEventOnOverlayWebView
        assertEquals("https://127.0.0.1/mini", overlay.url)
        assertNull(overlay.title)
        assertNull(overlay.options)
        assertEquals(100, overlay.heightInPercent)
        // The miniAppId from the overlay JSON is written into the settings repository.
        assertEquals("app-7", settings.miniAppId)
        val payment = events.values()[1] as BCUiVasWebViewEventOnPayment
        assertEquals("code-1", payment.paymentParams)
        // a sheet opened from elsewhere than the main VAS keeps the mini app open after paying
        assertTrue(payment.isOverlayWebView)
    }
}
