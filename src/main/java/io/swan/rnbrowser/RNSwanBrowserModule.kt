/*
 * Exposes a React Native module named RNSwanBrowser whose work is done by RNSwanBrowserModuleImpl.
 * The module registers itself for host lifecycle events when created and unregisters in
 * invalidate. JavaScript calls to open and host resume events are passed on together with the
 * application context.
 */
package io.swan.rnbrowser

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule

@ReactModule(name = "RNSwanBrowser")
class RNSwanBrowserModule(reactContext: ReactApplicationContext) :
  NativeRNSwanBrowserSpec(reactContext), LifecycleEventListener {

    init {
      reactApplicationContext.addLifecycleEventListener(this);
    }


    @Override
    override fun invalidate() {
      // Undoes the registration from init, so the context stops calling back into a torn-down
      // module.
      reactApplicationContext.removeLifecycleEventListener(this)
    }


  /**
   * Matches the name in the ReactModule annotation.
   */
  override fun getName(): String {
    return "RNSwanBrowser"
  }

  @Override
  override fun onHostResume() {
    RNSwanBrowserModuleImpl.onHostResume(reactApplicationContext)
  }

  override fun open(
    url: String,
    options: ReadableMap,
    promise: Promise
  ) {
    return RNSwanBrowserModuleImpl.open(reactApplicationContext, url, options, promise)
  }

  override fun addListener(eventName: String) {
  }

  override fun close() {
  }

  @Override
  override fun onHostDestroy() {
  }

  @Override
  override fun onHostPause() {
  }

  override fun removeListeners(count: Double) {
  }
}
