/*
 * Each test starts a fresh SdkScreen and, acting as the page, posts events to a web view's bridge,
 * then checks which calls come back and to which web view. Mounting brings the database path, the
 * sandbox host config and setInitialised. A settings sheet's own mount answers only its own web
 * view, except setCustomLayoutProvider, which goes to the main one. The other tests check that a
 * malformed boolean is dropped without blocking the next event, that only the first handler
 * accepting a QR code answers, and which bottom sheet model each content type gives through the
 * main view model's navRequest.
 */
package at.privatra.sdk.bluecodesdk.rust

import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.SdkScreen
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetAlipayModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetCameraModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetCustomModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetCustomUrlModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetNfcModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetSettingsModel
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.BottomSheetNavigationRequest
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Acting as the SDK's web pages (SdkScreen): what a page posts goes through the native core stand-in to the SDK's
 * handlers, and their calls come back to the page.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenBridgeTest {
    private lateinit var screen: SdkScreen

    @Before
    fun startAsTheAppDoes() {
        screen = SdkScreen()
    }

    @Test
    fun mountMessageBringsTheStartUpCalls() {
        // The page is loaded before any mount; the start-up calls come only after mountMain.
        assertTrue(shadowOf(screen.mainWebView).lastLoadedUrl, shadowOf(screen.mainWebView).lastLoadedUrl.contains("/assets/web/main.html"))
        screen.mountMain()
        // The database connection call carries a path ending in the SDK's sqlite file name.
        assertTrue(screen.dataOf("requestDatabaseConnection").toString().endsWith("privatra-sdk.sqlite"))
        val config = JSONObject(screen.dataOf("setSdkHostConfig").toString())
        assertEquals("sandbox", config.getString("environment"))
        assertEquals(false, config.getBoolean("hasWelcomePageEnabled"))
        assertEquals(true, screen.dataOf("setInitialised"))
    }

    @Test
    fun eventOnAnotherBridgesHandleReachesThatBridgeOnly() {
        val main = screen.mountMain()
        screen.post(main, 8, """{"contentType":"settings"}""")
        // webViewIn finds the settings sheet's own web view, so its traffic can be told apart from
        // the main page's.
        val settings = screen.webViewIn(screen.main.childFragmentManager.findFragmentByTag("BottomSheet")!!)
        assertTrue(shadowOf(settings).lastLoadedUrl.contains("/assets/web/settings.html"))
        val toSettings = screen.callsTo(settings)
        val toMain = screen.callsTo(main)

        // The settings page mounts with its own name on its own handle.
        screen.post(settings, 21, "settings")

        assertTrue(toSettings.containsAll(listOf("setSdkHostConfig", "setInitialised")))
        // Only the main page is given the database connection.
        assertFalse("requestDatabaseConnection" in toSettings)
        // of the subscription's answers only the layout provider is meant for the main screen
        assertTrue("setCustomLayoutProvider" in toMain)
        assertFalse(toMain.any { it == "setInitialised" || it == "setSdkUnlocked" || it == "setCustomLoadingProvider" })
    }

    @Test
    fun malformedStrictBooleanDoesNotStopTheNextEvent() {
        val main = screen.mountMain()
        val before = screen.calls().size
        // Event 23 takes only true or false; maybe produces no call at all.
        screen.post(main, 23, "maybe")
        assertEquals(before, screen.calls().size)

        screen.post(main, 23, "false")

        // The next valid value still gives exactly one setSdkHostConfig, with isSoundEnabled
        // false.
        assertEquals(listOf("setSdkHostConfig"), screen.calls().drop(before))
        assertEquals(false, JSONObject(screen.dataOf("setSdkHostConfig").toString()).getBoolean("isSoundEnabled"))
    }

    @Test
    fun firstAcceptingHandlerAloneAnswers() {
        val main = screen.mountMain()
        // two handlers in the chain accept a QR code; only the first one runs
        screen.post(main, 12, """{"qrcode":"https://pay.example/q/1","token":"t"}""")
        // The answer may arrive later, so the screen is pumped until it appears before the count
        // is checked.
        screen.until { "setQrCodeProcessingResult" in screen.calls() }
        assertEquals(1, screen.calls().count { it == "setQrCodeProcessingResult" })
    }

    @Test
    fun bottomSheetModelPerContentType() {
        val main = screen.mountMain()
        val mainFragment = screen.main
        val models = mutableListOf<Any>()
        // Collects every BottomSheetNavigationRequest model the view model emits, from the
        // fragment's lifecycle scope.
        mainFragment.lifecycleScope.launch {
            mainFragment.viewModel.navRequest.collect { if (it is BottomSheetNavigationRequest) models += it.model }
        }
        // Each payload is paired with the model class expected for it; a customUrl with no url
        // expects no model.
        val expected = listOf(
            """{"contentType":"settings"}""" to BottomSheetSettingsModel::class,
            """{"contentType":"custom"}""" to BottomSheetCustomModel::class,
            """{"contentType":"nfc"}""" to BottomSheetNfcModel::class,
            """{"contentType":"customUrl","url":"https://127.0.0.1/page"}""" to BottomSheetCustomUrlModel::class,
            """{"contentType":"customUrl"}""" to null,
            """{"contentType":"alipayPlus","url":"https://127.0.0.1/ap"}""" to BottomSheetAlipayModel::class,
            """{"contentType":"camera"}""" to BottomSheetCameraModel::class,
        )
        expected.forEach { (payload, model) ->
            models.clear()
            screen.post(main, 8, payload)
            if (model != null) screen.until { models.isNotEmpty() } // the camera sheet is announced from the IO scope
            // listOfNotNull turns the null case into an empty list, so no model may have been
            // emitted; the payload is the failure message.
            assertEquals(payload, listOfNotNull(model), models.map { it::class })
        }
    }
}
