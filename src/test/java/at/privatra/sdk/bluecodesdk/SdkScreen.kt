/*
 * Builds the whole SDK once per instance and then drives it from tests. post hands JSON messages
 * to a page's registered bridge, idle and until move the main looper on, and traffic, calls,
 * dataOf and callsTo read back what went to the pages. Every driving call ends in idle, so its
 * main-thread effects have run before the test looks. In the constructor the log tree is planted
 * first so nothing logged during start-up is lost, and key store and Koin are in place before
 * BCUiSdk.initialize.
 */
package at.privatra.sdk.bluecodesdk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.startup.InitializationProvider
import at.privatra.sdk.bluecodesdk.features.main.MainFragment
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
import timber.log.Timber

/**
 * The SDK screen as a host app shows it: Koin started by the manifest's startup provider, BCUiSdk.initialize on the
 * application, BCUiPrivatraFragment.createInstance() in a FragmentActivity. Acts as the pages through the "android"
 * interface that RustWebView registers (no JavaScript runs under Robolectric) and reads back what the native core
 * stand-in hands them. The SDK's Koin container lives once per JVM, so a test that needs the state before the first
 * page keeps its class alone.
 */
class SdkScreen {
    val activity: FragmentActivity
    val root: BCUiPrivatraFragment

    /** What passed through the bridges, as NativeJsBridge logs it: events from the core and calls handed to pages. */
    val traffic = mutableListOf<String>()

    init {
        // Planted per instance and never removed, so each SdkScreen made in one JVM adds a tree
        // feeding its own traffic list.
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (tag == "NativeJsBridge") traffic += message
            }
        })
        AndroidKeyStoreProvider.install() // the device's key store, for the token engine
        // Must run before BCUiSdk.initialize, as it starts the Koin container the SDK uses.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        BCUiSdk.initialize(
            RuntimeEnvironment.getApplication(),
            BCUiConfig(appScheme = "dorvidex", sdkHost = "PRIVATRA", sdkEnvironment = BCUiEnvironment.SANDBOX,
                supportedLanguages = listOf(BCUiLanguage.EN), enableWelcomePage = false),
            // BCWrapper.sdkHostConfig reads the token engine's legal, which throws until a legal provider is set
            object : BCCustomLegalProvider {
                override fun getLegalUrl() = "http://127.0.0.1/legal"
                // Any legal response is turned down by throwing JSONException with the response as
                // message.
                override fun mapLegalUrlResponse(response: String) = throw JSONException(response)
            },
        )
        // resumed and in front with window focus, as on a device
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().windowFocusChanged(true).get()
        root = BCUiPrivatraFragment.createInstance()
        // commitNow adds the fragment synchronously, so its view exists when idle runs the first
        // page loads.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, root).commitNow()
        idle()
    }

    /**
     * Looked up anew on each read; single() throws unless exactly one MainFragment is among the
     * root's children.
     */
    internal val main: MainFragment get() = root.childFragmentManager.fragments.filterIsInstance<MainFragment>().single()

    val mainWebView: WebView get() = webViewIn(main)

    /** The main page's mount (event 21), as its events.js posts it; returns the main page. */
    fun mountMain(): WebView = mainWebView.also { post(it, 21, "main") }

    /** The first RustWebView in [parent] or the fragments under it. */
    fun webViewIn(parent: Fragment): WebView =
        generateSequence(listOf(parent)) { level -> level.flatMap { it.childFragmentManager.fragments }.ifEmpty { null } }
            .flatten().firstNotNullOf { f -> f.view?.let { findRustWebView(it) } }

    /**
     * webViewIn walks fragments by level, starting with the parent, each next level being all
     * children of the one before, and stops at the first empty level; inside a fragment's view
     * this search goes depth first in child order, so the first RustWebView in layout order wins.
     * If no fragment holds one, firstNotNullOf throws NoSuchElementException.
     */
    private fun findRustWebView(v: View): RustWebView? = when (v) {
        is RustWebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findRustWebView(v.getChildAt(it)) }
        else -> null
    }

    /** Posts {"type": type, "payload": payload} as [webView]'s page does through window.android.postMessage. */
    fun post(webView: WebView, type: Int, payload: Any = "") {
        // The shadow returns the object registered under "android", which the page reaches as
        // window.android; the cast fails if it is anything else.
        val bridge = shadowOf(webView).getJavascriptInterface("android") as RustWebViewJSBridge
        // Example: post(page, 21, "main") sends a JSON object with type 21 and payload "main", as
        // a string.
        bridge.postMessage(JSONObject().put("type", type).put("payload", payload).toString())
        // Lets the bridge's reaction run on the main looper before post returns.
        idle()
    }

    /** The names of the calls the stand-in handed to the pages, in order. */
    fun calls(): List<String> = traffic.mapNotNull { Regex("\"call\": ?\"(\\w+)\"").find(it)?.groupValues?.get(1) }

    /** The argument of the last [call] handed to a page, as the page reads it. */
    fun dataOf(call: String): Any = JSONObject(traffic.last { "\"call\": \"$call\"" in it }.substringAfter("payload ")).get("data")

    /** From now on, the names of the calls handed to [page] alone (the bridge log doesn't tell the pages apart). */
    internal fun callsTo(page: WebView): List<String> {
        // Finds the fragment that owns the page's view; findFragment throws if none does.
        val fragment = FragmentManager.findFragment<RustWebViewFragmentImpl>(page)
        // The view model sits behind a Kotlin lazy delegate in a private field named after the
        // property plus $delegate; reading value creates it if it does not exist yet.
        val field = RustWebViewFragmentImpl::class.java.getDeclaredField("viewModel\$delegate").apply { isAccessible = true }
        val viewModel = (field.get(fragment) as Lazy<*>).value as RustWebViewViewModel
        val names = mutableListOf<String>()
        // Each event is a JSON string whose "call" field is its name; collection runs in the
        // fragment's lifecycleScope, so it ends when that fragment is destroyed.
        fragment.lifecycleScope.launch { viewModel.onWebViewEvent.collect { names += JSONObject(it).getString("call") } }
        // Returned at once and filled as events arrive, so read it after idle or until.
        return names
    }

    /** Idles until [done] holds (background work and the backend answer on other threads). */
    fun until(done: () -> Boolean) {
        // A 20 000 ms wall-clock deadline; done is checked once more after the loop, and a timeout
        // throws IllegalStateException listing the last 8 traffic messages.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) idle()
        check(done()) { "timed out after: ${traffic.takeLast(8)}" }
    }

    fun idle() {
        // the web views load 200 ms after they are asked to; background work runs on real threads
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    }
}
