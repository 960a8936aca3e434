package at.privatra.sdk.bluecodesdk.rust

import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.SdkScreens
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetAlipayModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetCameraModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetCustomModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetCustomUrlModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetNfcModel
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetSettingsModel
import at.privatra.sdk.bluecodesdk.features.main.MainFragment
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
 * Acting as the SDK's web pages (SdkScreens): what a page posts goes through the native core stand-in to the SDK's
 * handlers, and their calls come back to the page.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenBridgeTest {
    private lateinit var sdk: SdkScreens
    private val main get() = sdk.main

    @Before
    fun startAsTheAppDoes() {
        sdk = SdkScreens()
    }

    @Test
    fun mountMessageBringsTheStartUpCalls() {
        assertTrue(shadowOf(main.webView).lastLoadedUrl, shadowOf(main.webView).lastLoadedUrl.contains("/assets/web/main.html"))
        main.post(21, "main")
        assertTrue(main.data("requestDatabaseConnection").toString().endsWith("privatra-sdk.sqlite"))
        val config = JSONObject(main.data("setSdkHostConfig").toString())
        assertEquals("sandbox", config.getString("environment"))
        assertEquals(false, config.getBoolean("hasWelcomePageEnabled"))
        assertEquals(true, main.data("setInitialised"))
    }

    @Test
    fun eventOnAnotherBridgesHandleReachesThatBridgeOnly() {
        main.post(21, "main")
        main.post(8, """{"contentType":"settings"}""")
        val settings = sdk.Page(sdk.screens().single { it != main.fragment })
        assertTrue(shadowOf(settings.webView).lastLoadedUrl.contains("/assets/web/settings.html"))
        val before = main.names()

        settings.post(21, "settings")

        assertTrue(settings.names().containsAll(listOf("setSdkHostConfig", "setInitialised")))
        assertFalse("requestDatabaseConnection" in settings.names())
        // of the subscription's answers only the layout provider is meant for the main screen
        val toMain = main.names().drop(before.size)
        assertTrue("setCustomLayoutProvider" in toMain)
        assertFalse(toMain.any { it == "setInitialised" || it == "setSdkUnlocked" || it == "setCustomLoadingProvider" })
    }

    @Test
    fun malformedStrictBooleanDoesNotStopTheNextEvent() {
        main.post(21, "main")
        val before = main.calls.size
        main.post(23, "maybe")
        assertEquals(before, main.calls.size)

        main.post(23, "false")

        assertEquals(listOf("setSdkHostConfig"), main.names().drop(before))
        assertEquals(false, JSONObject(main.data("setSdkHostConfig").toString()).getBoolean("isSoundEnabled"))
    }

    @Test
    fun firstAcceptingHandlerAloneAnswers() {
        main.post(21, "main")
        // two handlers in the chain accept a QR code; only the first one runs
        main.post(12, """{"qrcode":"https://pay.example/q/1","token":"t"}""")
        sdk.idleUntil { "setQrCodeProcessingResult" in main.names() }
        assertEquals(1, main.names().count { it == "setQrCodeProcessingResult" })
    }

    @Test
    fun bottomSheetModelPerContentType() {
        main.post(21, "main")
        val mainFragment = sdk.fragments().filterIsInstance<MainFragment>().single()
        val models = mutableListOf<Any>()
        mainFragment.lifecycleScope.launch {
            mainFragment.viewModel.navRequest.collect { if (it is BottomSheetNavigationRequest) models += it.model }
        }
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
            main.post(8, payload)
            if (model != null) sdk.idleUntil { models.isNotEmpty() } // the camera sheet is announced from the IO scope
            assertEquals(payload, listOfNotNull(model), models.map { it::class })
        }
    }
}
