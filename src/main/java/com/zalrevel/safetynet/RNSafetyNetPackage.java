package com.zalrevel.safetynet;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.melrinor.safetynet.FraudDeviceInfoPackage;

import java.util.Collections;
import java.util.List;

/**
 * React Native package exposing only the safety-net module (FraudDeviceInfo) to JavaScript; it
 * registers no native views.
 */
public class RNSafetyNetPackage implements ReactPackage {

	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext ctx) {
		return new FraudDeviceInfoPackage().createNativeModules(ctx);
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext ctx) {
		// No custom views are provided, so React Native gets an empty list.
		return Collections.emptyList();
	}
}
