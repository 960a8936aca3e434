/*
 * Gives React Native the in-app browser module, built on the application context, and no native
 * views.
 */
package io.swan.rnbrowser

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the in-app browser module with React Native.
 */
class RNSwanBrowserPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(RNSwanBrowserModule(reactContext))

    /**
     * Empty, as the browser opens through the module's calls, not as a view.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
