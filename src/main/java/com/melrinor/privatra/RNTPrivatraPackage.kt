/*
 * Gives React Native one native module and one view manager, both built on the application
 * context.
 */
package com.melrinor.privatra

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the payment SDK's module and its RNTPrivatra view with React Native.
 */
class RNTPrivatraPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(RNTPrivatraModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(RNTPrivatraManager(reactContext))
}
