/*
 * Smoke run of every native module through ReactHost. It first checks the exact set of module and
 * view manager names the packages register. It then calls one method of each and prints the
 * outcomes instead of asserting them. The activity is resumed first because the screenshot and
 * splash calls act on the current activity. The payment SDK's startup provider is set up only
 * after the key store provider is installed, just before that module is called. Finally, every
 * call made towards JavaScript during the run is printed.
 */
package com.dorvidex

import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import at.privatra.sdk.token.keystore.AndroidKeyStoreProvider
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start, as the React Native host makes it: every module created through the project's packages, an activity
 * resumed, and one call of each job, printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartHarness {
    @Test
    fun start() {
        val host = ReactHost()
        host.resume(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        println("modules: ${host.modules.keys.sorted()}")
        // Module names differ from package names and must match exactly: an extra or missing
        // module fails here, before any call.
        assertEquals(
            setOf(
                "BrisalorConnect", "DeepLinkVaultModule", "ScreenshotProtectionModule", "SplashScreen", "FraudDeviceInfo",
                "RNSwanBrowser", "RNTPrivatraModule",
            ),
            host.modules.keys,
        )
        assertEquals(setOf("RNTPrivatra"), host.viewManagers.keys)

        // One network as a list of maps, the shape JavaScript hands over for an array of objects.
        val networks = JavaOnlyArray.of(JavaOnlyMap.of("ssid", "cafe", "password", "secret"))
        println("BrisalorConnect.setNetworks -> ${host.call("BrisalorConnect", "setNetworks", networks)}")
        println("BrisalorConnect.enable -> ${host.call("BrisalorConnect", "enable")}")
        println("BrisalorConnect.isEnabled -> ${host.call("BrisalorConnect", "isEnabled")}")
        // The number is the longest age, in milliseconds, that a captured link may have to be
        // returned; it is a Double, as JavaScript numbers arrive.
        println("DeepLinkVaultModule.consumePendingDeepLink -> ${host.call("DeepLinkVaultModule", "consumePendingDeepLink", 60_000.0)}")
        host.call("ScreenshotProtectionModule", "enableProtection")
        // currentActivity is set only because resume ran above; without it, !! would throw.
        val flags = host.context.currentActivity!!.window.attributes.flags
        println("ScreenshotProtectionModule.enableProtection -> FLAG_SECURE ${flags and WindowManager.LayoutParams.FLAG_SECURE != 0}")
        host.call("SplashScreen", "showSplashScreen")
        // The splash is a dialog, so the latest dialog Robolectric recorded shows its state; null
        // prints if none was shown.
        println("SplashScreen.showSplashScreen -> showing ${ShadowDialog.getLatestDialog()?.isShowing}")
        println("FraudDeviceInfo.getUptime -> ${host.call("FraudDeviceInfo", "getUptime")}")
        println("FraudDeviceInfo.setNonce -> ${host.call("FraudDeviceInfo", "setNonce", "nonce-1")}")
        println("RNSwanBrowser.open -> ${host.call("RNSwanBrowser", "open", "https://example.com/", JavaOnlyMap())}")
        // the payment SDK starts as at process start (the manifest's startup provider), on the device's key store
        AndroidKeyStoreProvider.install()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        // Called after the provider so the SDK's container exists; isSdkRegistered then reads the
        // state that initialisation left.
        println("RNTPrivatraModule.requestInitPrivatraWithProps -> ${host.call("RNTPrivatraModule", "requestInitPrivatraWithProps", "de")}" +
            ", isSdkRegistered -> ${host.call("RNTPrivatraModule", "isSdkRegistered")}")
        println("sent to JavaScript: ${host.sentToJs}")
    }
}
