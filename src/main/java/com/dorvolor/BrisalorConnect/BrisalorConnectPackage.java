/*
 * Gives React Native one native module, BrisalorConnectModule, built on the application context,
 * and no native views.
 */
package com.dorvolor.BrisalorConnect;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the Wi-Fi auto-connect module with React Native (its constructor is package-private).
 */
public class BrisalorConnectPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Lives in the module's own package, so it can reach the package-private constructor;
    // singletonList returns an immutable one-element list.
    return Collections.singletonList(new BrisalorConnectModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Empty, as this package adds nothing for JavaScript to render.
    return Collections.emptyList();
  }
}
