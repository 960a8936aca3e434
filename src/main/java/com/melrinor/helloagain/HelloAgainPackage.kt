/*
 * Gives React Native two native modules, both built on the same application context, and no native
 * views.
 */
package com.melrinor.helloagain

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the deep-link vault and the screenshot protection with React Native.
 */
class HelloAgainPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(DeepLinkVaultModule(reactContext), ScreenshotProtectionModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
