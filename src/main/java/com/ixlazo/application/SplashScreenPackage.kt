/*
 * Gives React Native the splash screen module, built on the application context, and no native
 * views.
 */
package com.ixlazo.application

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the splash screen module with React Native.
 */
class SplashScreenPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(SplashScreenModule(reactContext))

    /**
     * Empty, as the splash is shown through the module's calls, not as a view.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
