package at.privatra.sdk.bluecodesdk.rust

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.startup.InitializationProvider
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebView
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewFragmentImpl
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewJSBridge
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewViewModel
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEnvironment
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.public_.views.privatra.BCUiPrivatraFragment
import at.privatra.sdk.token.BCCustomLegalProvider
import at.privatra.sdk.token.keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.launch
import java.time.Duration
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Acting as the SDK's web pages through the "android" interface that RustWebView registers: what a page posts goes
 * through the native core stand-in to the SDK's handlers, and their calls come back to the page.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenBridgeTest {
    private lateinit var activity: FragmentActivity
    private lateinit var main: Page

    /** One web screen: its RustWebView and every call the core hands to it (ShadowWebView keeps only the last). */
    private inner class Page(fragment: RustWebViewFragmentImpl) {
        val webView = fragment.requireView().webView()!!
        val calls = mutableListOf<JSONObject>()

        init {
            val field = RustWebViewFragmentImpl::class.java.getDeclaredField("viewModel\$delegate").apply { isAccessible = true }
            val viewModel = (field.get(fragment) as Lazy<*>).value as RustWebViewViewModel
            fragment.lifecycleScope.launch { viewModel.onWebViewEvent.collect { calls += JSONObject(it) } }
        }

        fun post(type: Int, payload: String) {
            val android = shadowOf(webView).getJavascriptInterface("android") as RustWebViewJSBridge
            android.postMessage(JSONObject().put("type", type).put("payload", payload).toString())
            idle()
        }

        fun names() = calls.map { it.getString("call") }
        fun data(call: String) = calls.last { it.getString("call") == call }.get("data")
    }

    private fun View.webView(): RustWebView? =
        this as? RustWebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

    private fun Fragment.descendants(): List<Fragment> =
        childFragmentManager.fragments.flatMap { listOf(it) + it.descendants() }

    private fun screens() = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.descendants() }
        .filterIsInstance<RustWebViewFragmentImpl>()

    /** Runs the main looper, also past the web view's 200 ms delayed page load. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))

    @Before
    fun startAsTheAppDoes() {
        AndroidKeyStoreProvider.install()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        BCUiSdk.initialize(
            RuntimeEnvironment.getApplication(),
            BCUiConfig(appScheme = "shop", sdkHost = "PRIVATRA", sdkEnvironment = BCUiEnvironment.SANDBOX, supportedLanguages = listOf(BCUiLanguage.values().first()), enableWelcomePage = false),
            // without one the engine's legal repository is never created and the host config can't be read (see report)
            object : BCCustomLegalProvider {
                override fun getLegalUrl() = "http://127.0.0.1:9/legal"
                override fun mapLegalUrlResponse(response: String) = throw JSONException(response)
            }
        )
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, BCUiPrivatraFragment.createInstance()).commitNow()
        idle()
        main = Page(screens().single())
    }

    @Test
    fun mountMessageBringsTheStartUpCalls() {
        assertTrue(shadowOf(main.webView).lastLoadedUrl, shadowOf(main.webView).lastLoadedUrl.contains("/assets/web/main.html"))
        main.post(21, "main")
        println(main.names())
        assertTrue(main.data("requestDatabaseConnection").toString().endsWith("privatra-sdk.sqlite"))
        val config = JSONObject(main.data("setSdkHostConfig").toString())
        assertEquals("sandbox", config.getString("environment"))
        assertEquals(false, config.getBoolean("hasWelcomePageEnabled"))
        assertEquals(true, main.data("setInitialised"))
    }
}
