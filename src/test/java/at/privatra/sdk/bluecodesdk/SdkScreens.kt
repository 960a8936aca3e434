package at.privatra.sdk.bluecodesdk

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
import java.time.Duration
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test harness: starts the SDK as an app does (startup provider, BCUiSdk.initialize, BCUiPrivatraFragment in an
 * activity) and acts as its web pages through the "android" interface that RustWebView registers.
 * The SDK's Koin container lives once per JVM, so a test that needs the state before the first page keeps its class alone.
 */
internal class SdkScreens {
    val activity: FragmentActivity
    val main: Page

    init {
        AndroidKeyStoreProvider.install()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        BCUiSdk.initialize(
            RuntimeEnvironment.getApplication(),
            BCUiConfig(appScheme = "shop", sdkHost = "PRIVATRA", sdkEnvironment = BCUiEnvironment.SANDBOX,
                supportedLanguages = listOf(BCUiLanguage.values().first()), enableWelcomePage = false),
            // without one the engine's legal repository is never created and the host config can't be read
            object : BCCustomLegalProvider {
                override fun getLegalUrl() = "http://127.0.0.1:9/legal"
                override fun mapLegalUrlResponse(response: String) = throw JSONException(response)
            }
        )
        // a shown activity's window has the focus on a device; Robolectric leaves that to the test
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().windowFocusChanged(true).get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, BCUiPrivatraFragment.createInstance()).commitNow()
        idle()
        main = Page(screens().single())
    }

    /** One web screen: its RustWebView and every call the core hands to it (ShadowWebView keeps only the last). */
    inner class Page(val fragment: RustWebViewFragmentImpl) {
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

    private fun Fragment.descendants(): List<Fragment> = childFragmentManager.fragments.flatMap { listOf(it) + it.descendants() }

    fun fragments() = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.descendants() }
    fun screens() = fragments().filterIsInstance<RustWebViewFragmentImpl>()

    /** Runs the main looper, also past the web view's 200 ms delayed page load. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))

    /** Also waits for work the handlers hand to the IO scope. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) idle()
    }
}
