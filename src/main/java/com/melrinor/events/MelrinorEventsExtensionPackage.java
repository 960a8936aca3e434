/*
 * Registers nothing with React Native: both factory methods return empty lists. Any native modules
 * in the app must therefore come from other packages.
 */
package com.melrinor.events;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No-op package: provides no native modules and no view managers.
 */
public class MelrinorEventsExtensionPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // The immutable empty list is enough because React Native only reads the returned modules.
    return Collections.emptyList();
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return new ArrayList<>();
  }

}
