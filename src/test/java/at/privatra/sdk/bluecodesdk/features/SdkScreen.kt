package at.privatra.sdk.bluecodesdk.features

import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import at.privatra.sdk.bluecodesdk.features.main.MainFragment
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebView
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewJSBridge
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiConfig
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.bluecodesdk.public_.views.privatra.BCUiPrivatraFragment
import at.privatra.sdk.token.keystore.AndroidKeyStoreProvider
import at.privatra.sdk.token.BCCustomLegalProvider
import org.json.JSONException
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration
import timber.log.Timber

/**
 * The SDK screen as a host app shows it: Koin started by the manifest's startup provider, BCUiSdk.initialize on the
 * application, BCUiPrivatraFragment.createInstance() in a FragmentActivity. Acts as the pages (no JavaScript runs
 * under Robolectric) and reads back what the native core stand-in hands them.
 */
class SdkScreen(
    config: BCUiConfig = BCUiConfig(appScheme = "dorvidex", sdkHost = "PRIVATRA", supportedLanguages = listOf(BCUiLanguage.EN)),
) {
    val activity: FragmentActivity
    val root: BCUiPrivatraFragment

    /** What passed through the bridges, as NativeJsBridge logs it: events from the core and calls handed to pages. */
    val traffic = mutableListOf<String>()

    init {
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (tag == "NativeJsBridge") traffic += message
            }
        })
        AndroidKeyStoreProvider.install() // the device's key store, for the token engine
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        // BCWrapper.sdkHostConfig reads the token engine's legal, which throws until a legal provider is set
        BCUiSdk.initialize(RuntimeEnvironment.getApplication(), config, object : BCCustomLegalProvider {
            override fun getLegalUrl() = "http://127.0.0.1/legal"
            override fun mapLegalUrlResponse(response: String) = throw JSONException(response)
        })
        // resumed and in front with window focus, as on a device
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().windowFocusChanged(true).get()
        root = BCUiPrivatraFragment.createInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, root).commitNow()
        idle()
    }

    internal val main: MainFragment get() = root.childFragmentManager.fragments.filterIsInstance<MainFragment>().single()

    val mainWebView: WebView get() = webViewIn(main)

    /** The first RustWebView in [parent] or the fragments under it. */
    fun webViewIn(parent: Fragment): WebView =
        generateSequence(listOf(parent)) { level -> level.flatMap { it.childFragmentManager.fragments }.ifEmpty { null } }
            .flatten().firstNotNullOf { f -> f.view?.let { findRustWebView(it) } }

    private fun findRustWebView(v: android.view.View): RustWebView? = when (v) {
        is RustWebView -> v
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findRustWebView(v.getChildAt(it)) }
        else -> null
    }

    /** Posts {"type": type, "payload": payload} as [webView]'s page does through window.android.postMessage. */
    fun post(webView: WebView, type: Int, payload: Any = "") {
        val bridge = shadowOf(webView).getJavascriptInterface("android") as RustWebViewJSBridge
        bridge.postMessage(JSONObject().put("type", type).put("payload", payload).toString())
        idle()
    }

    /** The names of the calls the stand-in handed to the pages, in order. */
    fun calls(): List<String> = traffic.mapNotNull { Regex("\"call\": ?\"(\\w+)\"").find(it)?.groupValues?.get(1) }

    /** The argument of the last [call] handed to a page, as the page reads it. */
    fun dataOf(call: String): Any = JSONObject(traffic.last { "\"call\": \"$call\"" in it }.substringAfter("payload ")).get("data")

    /** Idles until [done] holds (background work and the backend answer on other threads). */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) idle()
        check(done()) { "timed out after: ${traffic.takeLast(8)}" }
    }

    fun idle() {
        // the web views load 200 ms after they are asked to; background work runs on real threads
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    }

}
