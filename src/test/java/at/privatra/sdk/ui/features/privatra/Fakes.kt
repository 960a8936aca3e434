/*
 * Helpers shared by the root-screen tests. fake() builds a java.lang.reflect.Proxy for an
 * interface, and unstarted() allocates an instance of a class without calling any constructor.
 * showRootScreen() starts the UI's Koin, loads definitions built from both helpers into it, sets
 * the config, and only then attaches BCUiPrivatraFragment to a Robolectric activity.
 */
package at.privatra.sdk.ui.features.privatra

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.injection.InjectionModules
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * A stand-in for an interface whose implementation is not in the build: records each method name
 * called into [calls] and answers from [answers] by method name (else null, false or 0).
 */
internal inline fun <reified T : Any> fake(calls: MutableList<String>, vararg answers: Pair<String, Any?>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        calls.add(method.name)
        // The pairs are turned into a map on every call, so a later pair with the same name wins,
        // and an answer of null falls through to the defaults. Primitive boolean and int returns
        // get false or 0, because an invocation handler that returns null for a primitive return
        // type makes the proxy throw NullPointerException. equals, hashCode and toString also pass
        // through here and are recorded.
        answers.toMap()[method.name] ?: when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as T

/** An instance whose constructor never ran: for a parameter the code under test only hands on. */
internal inline fun <reified T : Any> unstarted(): T {
    // theUnsafe is a static field, hence get(null); allocateInstance is then called reflectively.
    // The new object's fields keep their default values (null, 0, false).
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
    return unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, T::class.java) as T
}

/**
 * The root screen shown in an activity with the older UI started and configured (no legal page)
 * for a new wallet; the PIN and card repositories, which need the token engine, stand in.
 */
internal fun showRootScreen(): BCUiPrivatraFragment {
    // init runs first, so the definitions below are loaded into the Koin that init started.
    InjectionModules.init(RuntimeEnvironment.getApplication())
    KoinContext.getKoin().loadModules(listOf(module {
        single<PinRepository> {
            // The relays are created once inside the single, so every lookup returns the same
            // proxy with the same relays; SDK_NEW is what getSdkState answers.
            fake(mutableListOf(), "isLocked" to BehaviorRelay.createDefault(false), "getDidReset" to PublishRelay.create<Unit>(), "getSdkState" to BCSdkState.SDK_NEW)
        }
        single<CardRepository> { unstarted<CardRepositoryImpl>() }
    }))
    // With the legal page off, the welcome page's button leads straight to the PIN view, as the
    // root-screen tests expect.
    KoinContext.getKoin().get<SettingsRepository>().config = BCUiConfig(appScheme = "app", supportedLanguages = listOf(BCUiLanguage.EN), enableLegalPage = false)
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    val root = BCUiPrivatraFragment.createInstance()
    // commitNow attaches the fragment synchronously; the idle after it runs whatever the fragment
    // posted to the main looper during start-up.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, root).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return root
}
