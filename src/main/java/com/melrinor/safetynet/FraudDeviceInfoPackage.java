/*
 * Builds one FraudDeviceInfoModule on the application context and adds no native views; it sits in
 * the module's package so the package-private constructor is reachable.
 */
package com.melrinor.safetynet;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Creates the device fraud signals module (its constructor is package-private); RNSafetyNetPackage registers it.
 */
public class FraudDeviceInfoPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new FraudDeviceInfoModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Empty, as the fraud signals module adds nothing for JavaScript to render.
    return Collections.emptyList();
  }
}
