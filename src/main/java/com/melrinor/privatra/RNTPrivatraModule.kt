/*
 * Maps JavaScript calls from React Native onto BCUiSdk queries and actions. The companion also
 * acts as the SDK's layout provider, wrapping Views kept in children into header and footer
 * fragments. Calls that wait on the SDK launch a coroutine on the main dispatcher in a new scope
 * and answer through the callback when it finishes.
 */
package com.melrinor.privatra

import android.app.Application
import android.view.View
import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomLayoutProvider
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * React Native module exposing the Privatra SDK to JavaScript; every method reports back through
 * callbacks rather than promises.
 */
class RNTPrivatraModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

   companion object : BCUiCustomLayoutProvider {
        val REACT_CLASS = "RNTPrivatraModule"
        /**
         * Must hold at least one view whenever hasHeader or hasFooter is true, because first() and
         * last() throw on an empty list. With a single view, header and footer both get that same
         * view.
         */
        val children = mutableListOf<View>()

        // Initializes the SDK and registers this object as its custom header/footer provider.
        fun initOnce(context: ReactApplicationContext) {
            val app = context.applicationContext as Application
            RNTInitSDK.getInstance(app).ensureInitPrivatraSDK(this)
        }

        /**
         * Each read builds a new fragment.
         */
        override val customHeader: Fragment?
            get() {
                if (!RNTPrivatraInternal.hasHeader) return null
                return RNTPrivatraHeader().apply {
                    customChildView = children.first()
                    headerHeight = RNTPrivatraInternal.headerHeight
                }
            }

        override val customFooter: Fragment?
            get() {
                if (!RNTPrivatraInternal.hasFooter) return null
                return RNTPrivatraFooter().apply {
                    customChildView = children.last()
                }
            }
    }

    override fun getName() = REACT_CLASS

    @ReactMethod
    fun requestHasOnboardedCardsWithCallback(callback: Callback) {
        // An unregistered SDK gets false at once, and no coroutine is launched.
        if (!BCUiSdk.isSdkRegistered()) return callback(false)
        // Main.immediate runs the body at once when already on the main thread. Each call makes
        // its own scope, which is not tied to the module's lifetime.
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
            val result = BCUiSdk.hasOnboardedCards()
            callback(result)
        }
    }

    @ReactMethod
    fun resetPrivatraSdk() = BCUiSdk.reset()

    @ReactMethod
    fun requestPrivatraResetWithCallback(callback: Callback) {
        resetPrivatraSdk()
        // Called with no arguments; it only signals that the reset call has returned.
        callback()
    }

    @ReactMethod
    fun requestPrivatraId(callback: Callback) {
        val privatraId = BCUiSdk.privatraId()
        callback(privatraId)
    }

    @ReactMethod
    fun isPrivatraSdkUnlocked(callback: Callback) {
        callback(BCUiSdk.isSdkUnlocked())
    }

    @ReactMethod
    fun isSdkRegistered(callback: Callback) {
        callback(BCUiSdk.isSdkRegistered())
    }

    @ReactMethod
    fun requestLoyaltyClaimTokenWithCallback(onSuccess: Callback, onError: Callback) {
        // A locked SDK gets onError at once and onSuccess is never called.
        if (!BCUiSdk.isSdkUnlocked()) return onError("Sdk is locked")
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate).launch {
            val token = BCUiSdk.requestLoyaltyClaimToken()
            // An empty token counts as a failure, so exactly one of the two callbacks runs per
            // request.
            if (token.isEmpty()) return@launch onError("Unable to fetch token")
            onSuccess(token)
        }
    }

    // Initializes the SDK with the given language; it is only re-initialized when the language changed.
    @ReactMethod
    fun requestInitPrivatraWithProps(
        language: String?,
        callback: Callback
    ) {
        val app = reactApplicationContext.applicationContext as Application
        val instance = RNTInitSDK.getInstance(app)

        instance.setAppLanguage(language)
        // Passes null, so this path registers no layout provider. With an unchanged language it
        // returns without a new initialize.
        instance.ensureInitPrivatraSDK(null)
        // Runs synchronously once ensureInitPrivatraSDK returns, with no arguments.
        callback()
    }
}
