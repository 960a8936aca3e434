/*
 * Plays the React Native runtime's role in JVM tests. Modules and view managers are built lazily,
 * once, from the project's packages against one shared context. Calls into JavaScript modules are
 * captured in sentToJs by a dynamic proxy and sent nowhere. call finds a @ReactMethod
 * reflectively, appends a recording Promise or Callbacks, and drains the main looper so UI-thread
 * work finishes before the outcome is read. resume must run before any call that needs the current
 * activity.
 */
package com.dorvidex

import android.app.Activity
import android.app.Application
import com.dorvolor.BrisalorConnect.BrisalorConnectPackage
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.uimanager.ViewManager
import com.ixlazo.application.SplashScreenPackage
import com.melrinor.events.MelrinorEventsExtensionPackage
import com.melrinor.helloagain.HelloAgainPackage
import com.melrinor.privatra.RNTPrivatraPackage
import com.zalrevel.safetynet.RNSafetyNetPackage
import io.swan.rnbrowser.RNSwanBrowserPackage
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The React Native host's part, since no JavaScript runs on this JVM: a React context on the application that
 * records what modules send to JavaScript, the project's packages creating the modules and view managers, an
 * activity handed over with onHostResume, and module methods called by name as JavaScript calls them.
 */
class ReactHost(app: Application = RuntimeEnvironment.getApplication()) {
    val packages: List<ReactPackage> = listOf(
        BrisalorConnectPackage(), HelloAgainPackage(), SplashScreenPackage(), RNSafetyNetPackage(),
        RNSwanBrowserPackage(), MelrinorEventsExtensionPackage(), RNTPrivatraPackage(),
    )

    /** Calls that modules made on JavaScript modules: method name and arguments, e.g. emit(name, data). */
    val sentToJs = mutableListOf<List<Any?>>()

    val context = object : BridgeReactContext(app) {
        override fun hasActiveReactInstance() = true

        /** The UI queue is the main looper (a module added after resume gets onHostResume there). */
        override fun runOnUiQueueThread(runnable: Runnable) { UiThreadUtil.runOnUiThread(runnable) }

        // Every JavaScript module interface gets a proxy whose methods only record their name and
        // arguments and return null. A method with a primitive return type would therefore fail on
        // return, so only void methods can be called through it.
        override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
            jsInterface.cast(Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
                sentToJs += listOf(method.name) + args.orEmpty()
                null
            })
    }

    /**
     * Built on first access. Module names are the keys, so if two modules shared a name, only the
     * last created would be kept.
     */
    val modules: Map<String, NativeModule> by lazy {
        packages.flatMap { it.createNativeModules(context) }.associateBy { it.name }
    }

    /**
     * Keyed the same way by the manager's name, e.g. "RNTPrivatra".
     */
    val viewManagers: Map<String, ViewManager<*, *>> by lazy {
        packages.flatMap { it.createViewManagers(context) }.associateBy { it.name }
    }

    fun resume(activity: Activity) = context.onHostResume(activity)

    /** What a promise was settled with, ("resolve", value) or ("reject", code, message or throwable), or which
     *  callback was invoked: ("success", args...) for the first, ("error", args...) for the second. */
    class Settled(val outcome: String, val values: List<Any?>) {
        val value get() = values.firstOrNull()
        override fun toString() = "$outcome$values"
    }

    /** Calls a @ReactMethod by name; a trailing Promise or trailing Callbacks are supplied and the outcome returned. */
    fun call(module: String, method: String, vararg args: Any?): Settled? {
        // getValue throws NoSuchElementException for an unknown module name, and first below
        // throws the same when no annotated method has that name.
        val target = modules.getValue(module)
        // as React Native finds them: the @ReactMethod may sit on a superclass (a codegen spec) that the module overrides
        val m = generateSequence<Class<*>>(target.javaClass) { it.superclass }.flatMap { it.declaredMethods.asSequence() }
            .first { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        // Holds the last outcome reported. A method that settles nothing, or settles only after
        // the looper is drained, leaves it null.
        var settled: Settled? = null
        val promise = Proxy.newProxyInstance(Promise::class.java.classLoader, arrayOf(Promise::class.java)) { _, p, a ->
            settled = Settled(p.name, a.orEmpty().toList())
            null
        }
        // Parameters beyond the given arguments are taken to be Callbacks: the first reports
        // success, any later one error. For example, a method (String, Callback, Callback) called
        // with one argument gets two callbacks, at index 0 and 1.
        val callbacks = m.parameterTypes.drop(args.size).mapIndexed { i, _ ->
            Callback { a -> settled = Settled(if (i == 0) "success" else "error", a.toList()) }
        }
        val withPromise = m.parameterTypes.lastOrNull() == Promise::class.java
        // A Promise is passed only when it is the method's last parameter; otherwise the callbacks
        // fill the remaining slots. Reflection only unboxes and widens, so arguments must already
        // have the parameter types, such as Double for numbers.
        m.invoke(target, *(if (withPromise) arrayOf(*args, promise) else arrayOf(*args, *callbacks.toTypedArray())))
        // Runs what the method posted to the main looper, so a promise settled on the UI thread is
        // recorded before returning.
        ShadowLooper.idleMainLooper()
        return settled
    }
}
