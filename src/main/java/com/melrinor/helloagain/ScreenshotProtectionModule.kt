/*
 * Lets JavaScript set or clear FLAG_SECURE on the current activity's window, which keeps that
 * window out of screenshots and non-secure displays.
 */
package com.melrinor.helloagain

import android.view.WindowManager

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ScreenshotProtectionModule(reactContext: ReactApplicationContext): ReactContextBaseJavaModule(reactContext) {
  private var isEnabled = false

  override fun getName() = "ScreenshotProtectionModule"

  @ReactMethod
  fun enableProtection() {
    val activity = reactApplicationContext.currentActivity

    // Flags are changed on the UI thread, and the activity is looked up again inside the block. If
    // there is no activity when the method is called, nothing is scheduled.
    activity?.runOnUiThread {
      reactApplicationContext.currentActivity?.window?.setFlags(
        WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE
      )

      isEnabled = true
    }
  }

  @ReactMethod
  fun disableProtection() {
    val activity = reactApplicationContext.currentActivity

    activity?.runOnUiThread {
      reactApplicationContext.currentActivity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)

      isEnabled = false
    }
  }
}
