/*
 * Builds an SdkScreen and checks the fragment chain a host gets: a BCUiPrivatraFragmentImpl root
 * whose main fragment holds a RustWebViewFragment and a VasWebViewFragment in the vasWebView slot,
 * with main.html loaded from the app assets origin. Posting event 21 with the name main makes the
 * page receive its start-up calls. A later BCUiSdk.openSettings is then evaluated as JavaScript in
 * that same web view.
 */
package at.privatra.sdk.bluecodesdk.features.main

import at.privatra.sdk.bluecodesdk.SdkScreen
import at.privatra.sdk.bluecodesdk.features.privatra.BCUiPrivatraFragmentImpl
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewFragment
import at.privatra.sdk.bluecodesdk.features.webview.vas.VasWebViewFragment
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The SDK screen opens as a host shows it, and the main page's mount makes its bridge the main bridge. */
@RunWith(RobolectricTestRunner::class)
class ScreenChainTest {

    @Test
    fun opensScreenChainAndMountsMainPage() {
        val screen = SdkScreen()
        assertTrue(screen.root is BCUiPrivatraFragmentImpl)
        val main = screen.main
        assertTrue(main.childFragmentManager.fragments.any { it is RustWebViewFragment })
        assertTrue(main.childFragmentManager.findFragmentById(at.privatra.sdk.bluecodesdk.R.id.vasWebView) is VasWebViewFragment)
        val web = screen.mainWebView
        // Only the origin and path are fixed; the query string after main.html is not checked.
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.startsWith("https://appassets.androidplatform.net/assets/web/main.html?"))

        screen.post(web, 21, "main")
        val calls = screen.calls()
        assertTrue(calls.toString(), calls.containsAll(listOf("requestDatabaseConnection", "setSdkHostConfig", "setInitialised")))
        // a call on the main bridge reaches the main page
        BCUiSdk.openSettings()
        screen.idle()
        // The call name in the last evaluated JavaScript of this web view shows that the main
        // page's bridge now receives SDK calls.
        assertTrue(shadowOf(web).lastEvaluatedJavascript, shadowOf(web).lastEvaluatedJavascript.contains("\"requestOpenSettings\""))
    }
}
