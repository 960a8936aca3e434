package at.privatra.sdk.bluecodesdk.features.bottomsheet

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import at.privatra.sdk.bluecodesdk.SdkScreen
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanFragment
import at.privatra.sdk.bluecodesdk.features.webview.alipay.AlipayWebViewFragment
import at.privatra.sdk.bluecodesdk.features.webview.onboarding.OnboardingWebViewFragment
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewFragment
import at.privatra.sdk.bluecodesdk.features.webview.vas.VasWebViewFragment
import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetModelFactory
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.BottomSheetNavigationRequest
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.reflect.KClass

/** Each sheet type the main page asks for (event 8) opens its content in the bottom sheet, and event 9 closes it. */
@RunWith(RobolectricTestRunner::class)
class BottomSheetsTest {

    @Test
    fun opensAndClosesEachSheetType() {
        val screen = SdkScreen()
        val page = screen.mountMain()
        val sheets = listOf<Pair<JSONObject, KClass<out Fragment>>>(
            JSONObject().put("contentType", "settings").put("title", "Settings") to RustWebViewFragment::class,
            JSONObject().put("contentType", "nfc") to RustWebViewFragment::class,
            JSONObject().put("contentType", "custom") to RustWebViewFragment::class,
            JSONObject().put("contentType", "customUrl").put("url", "http://127.0.0.1/mini-app") to VasWebViewFragment::class,
            JSONObject().put("contentType", "alipayPlus").put("url", "http://127.0.0.1/alipay") to AlipayWebViewFragment::class,
            JSONObject().put("contentType", "camera").put("backgroundHexColor", "#FFFFFF") to BCUiScanFragment::class,
        )
        for ((request, content) in sheets) {
            val type = request.getString("contentType")
            screen.traffic.clear()
            screen.post(page, 8, request)
            val sheet = screen.main.childFragmentManager.findFragmentByTag("BottomSheet") as BottomSheetFragmentImpl
            assertTrue("$type dialog", sheet.dialog!!.isShowing)
            val shown = sheet.childFragmentManager.findFragmentById(at.privatra.sdk.bluecodesdk.R.id.content)
            assertTrue("$type shows $shown", content.isInstance(shown))
            assertTrue(type, shown!!.view!!.isAttachedToWindow)
            assertTrue("$type ${screen.calls()}", "bottomsheetOpened" in screen.calls())
            // as the system recreates it after a configuration change or process death
            assertTrue(type, content.isInstance(FragmentFactory().instantiate(javaClass.classLoader!!, shown.javaClass.name)))

            close(screen, type)
        }

        // The onboarding sheet's URL comes from the token engine once the SDK is registered (MainViewModel asks
        // WebRepository before it navigates), so its model goes the rest of the way as MainViewModel sends it.
        screen.traffic.clear()
        val factory = BottomSheetModelFactory("Onboarding", {}, {}, {}, null)
        screen.main.lifecycleScope.launch {
            screen.main.viewModel.navRequest.emit(
                BottomSheetNavigationRequest(factory.createOnboardingModel("http://127.0.0.1/onboarding", mapOf("bic" to "X"), null)),
            )
        }
        screen.idle()
        val sheet = screen.main.childFragmentManager.findFragmentByTag("BottomSheet") as BottomSheetFragmentImpl
        assertTrue(sheet.childFragmentManager.findFragmentById(at.privatra.sdk.bluecodesdk.R.id.content) is OnboardingWebViewFragment)
        screen.post(page, 9)
        assertNull(screen.main.childFragmentManager.findFragmentByTag("BottomSheet"))
    }

    @Test
    fun failedOnboardingSheetLeavesLaterSheetsWorking() {
        val screen = SdkScreen()
        val page = screen.mountMain()
        // Not registered, so there is no new-card URL for the onboarding sheet.
        screen.post(page, 8, JSONObject().put("contentType", "onboarding"))
        assertNull(screen.main.childFragmentManager.findFragmentByTag("BottomSheet"))

        screen.post(page, 8, JSONObject().put("contentType", "custom"))
        val sheet = screen.main.childFragmentManager.findFragmentByTag("BottomSheet") as BottomSheetFragmentImpl
        assertTrue(sheet.dialog!!.isShowing)
        // the SDK's container outlives the test: this screen leaves, so that it does not answer the next test's sheets
        screen.activity.supportFragmentManager.beginTransaction().remove(screen.root).commitNow()
    }

    @Test
    fun closedSheetReleasesItsNativeBridge() {
        val screen = SdkScreen()
        val page = screen.mountMain()
        screen.post(page, 8, JSONObject().put("contentType", "custom"))
        val sheetPage = screen.webViewIn(screen.main.childFragmentManager.findFragmentByTag("BottomSheet")!!)
        close(screen, "custom")

        // the closed page's bridge is gone in the core: what it still posts reaches no one
        screen.traffic.clear()
        screen.post(sheetPage, 21, "custom")
        assertEquals(listOf<String>(), screen.traffic)
        screen.activity.supportFragmentManager.beginTransaction().remove(screen.root).commitNow()
    }

    private fun close(screen: SdkScreen, type: String) {
        screen.post(screen.mainWebView, 9)
        assertNull(type, screen.main.childFragmentManager.findFragmentByTag("BottomSheet"))
        assertEquals(type, 1, screen.calls().count { it == "bottomsheetClosed" })
    }
}
