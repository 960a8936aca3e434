/*
 * Exposes splash-screen control to JavaScript under the name "SplashScreen". Show and hide calls
 * are forwarded to SplashScreenManager with the current activity.
 */
package com.ixlazo.application

import android.os.Handler
import android.os.Looper

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SplashScreenModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  private val mainHandler = Handler(Looper.getMainLooper())

  private var userControlledAutoHideEnabled = false

  override fun getName() = "SplashScreen"

  @ReactMethod
  fun showSplashScreen() {
    // If there is no foreground activity, the call returns without doing anything, and JavaScript
    // gets no result or error.
    val activity = reactApplicationContext.currentActivity ?: return

    SplashScreenManager.showSplashScreen(activity)
  }

  @ReactMethod
  fun hideSplashScreen() {
    val activity = reactApplicationContext.currentActivity ?: return

    SplashScreenManager.hideSplashScreen(activity)
  }
}
