/*
 * Exposes a Wi-Fi auto-connector to React Native JavaScript and reports changes to the app's Wi-Fi
 * change permission as an event. JavaScript must call setNetworks before enable, disable or a full
 * isEnabled check, because that call alone creates the connector. The constructor starts watching
 * the app op for this package at once. invalidate stops watching when the module is torn down. The
 * approval event carries no payload, so listeners should call isEnabled to learn the new state.
 */
package com.dorvolor.BrisalorConnect;

import android.app.AppOpsManager;
import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import de.brisalor.wifisdk.autoconnect.WifiAutoConnectException;
import de.brisalor.wifisdk.autoconnect.WifiAutoConnector;
import de.brisalor.wifisdk.autoconnect.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the Brisalor Wi-Fi auto-connector to JavaScript and emits an event when the app's
 * permission to change Wi-Fi state is changed.
 */
public class BrisalorConnectModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext mReactContext;
  /**
   * Application context, kept apart from the React context so that connector creation and package
   * lookups use the process-wide context.
   */
  private final Context mContext;
  /**
   * May be null when the system service is unavailable, and every use checks for that.
   */
  private final AppOpsManager appOpsManager;

  /**
   * Stays null until setNetworks runs, so enable, disable and isEnabled reject through their catch
   * blocks if they are called first.
   */
  private WifiAutoConnector autoConnector = null;
  /**
   * Non-null only while a watch registered by registerApprovalListener is active, which lets
   * invalidate tell whether there is anything to stop.
   */
  private AppOpsManager.OnOpChangedListener approvalListener = null;

  private static final String APPROVAL_CHANGED_EVENT = "brisalorApprovalChanged";
  private static final String CHANGE_WIFI_STATE_OP = "android:change_wifi_state";

    BrisalorConnectModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        this.mContext = reactContext.getApplicationContext();
        this.appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        // Registering here means the event can fire before any JavaScript listener has subscribed.
        registerApprovalListener();
    }

  @Override
  public String getName() {
    return "BrisalorConnect";
  }

  @ReactMethod
  public void enable(Promise promise) {
    try {
      this.autoConnector.enable();
      promise.resolve(null);
    } catch (Exception e) {
      // The two known connector failures map to fixed codes that JavaScript can match on, and any
      // other exception is rejected with its own details.
      if (e instanceof WifiAutoConnectException.UserDenied) {
        promise.reject("UserDenied", "User denied the permission");
      } else if (e instanceof WifiAutoConnectException.UpdateNetworksFailed) {
        promise.reject("UpdateFailed", "Network update failed");
      } else {
        promise.reject(e);
      }
    }
  }

  @ReactMethod
  public void disable(Promise promise) {
    try {
      this.autoConnector.disable();
      promise.resolve(null);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void isEnabled(Promise promise) {
    try {
      // The short-circuit skips the connector when the app op denies control, so this resolves
      // false without needing setNetworks to have run.
      boolean enabled = hasWifiControl() && this.autoConnector.getEnabled();
      promise.resolve(enabled);
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  private boolean hasWifiControl() {
    // Without the service the permission can't be checked, so control is assumed.
    if (this.appOpsManager == null) {
      return true;
    }

    int mode = this.appOpsManager.checkOpNoThrow(CHANGE_WIFI_STATE_OP, android.os.Process.myUid(), this.mContext.getPackageName());
    // Only the errored and ignored modes count as denied, so allowed, default and foreground modes
    // all report control.
    return mode != AppOpsManager.MODE_ERRORED && mode != AppOpsManager.MODE_IGNORED;
  }

  @ReactMethod
  public void setNetworks(ReadableArray networks, Promise promise) {
    List<WifiNetwork> newNetworks = new ArrayList<>();

    // An entry without an ssid is skipped, and a missing password is passed to WifiNetwork as is.
    // An empty array still creates a connector with no networks.
    for (int i = 0; i < networks.size(); i++) {
      ReadableMap network = networks.getMap(i);
      String ssid = network.getString("ssid");

      if (ssid != null) {
        String password = network.getString("password");
        WifiNetwork newNetwork = new WifiNetwork(ssid, password);
        newNetworks.add(newNetwork);
      }
    }

    // Each call builds a new connector from the full list and replaces the previous one rather
    // than merging with it.
    this.autoConnector = new WifiAutoConnector(this.mContext, newNetworks);
    promise.resolve(null);
  }

  /**
   * React Native's NativeEventEmitter calls addListener and removeListeners when JavaScript
   * subscribes and unsubscribes. Emission here does not track them.
   */
  @ReactMethod
  public void addListener(String eventName) {}

  @ReactMethod
  public void removeListeners(Integer count) {}

  private void registerApprovalListener() {
    if (this.appOpsManager == null) {
      return;
    }

    // Fires for any change to the watched op for this package, and the op and package arguments
    // are ignored.
    this.approvalListener = ((op, packageName) -> emitApprovalChanged());

    try {
      this.appOpsManager.startWatchingMode(CHANGE_WIFI_STATE_OP, this.mContext.getPackageName(), this.approvalListener);
    } catch (RuntimeException e) {
      // Cleared so that invalidate does not try to stop a watch that was never started.
      this.approvalListener = null;
    }
  }

  private void emitApprovalChanged() {
    // getJSModule needs a live React instance, so changes that arrive while none is active are
    // dropped.
    if (!this.mReactContext.hasActiveReactInstance()) {
      return;
    }

    this.mReactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(APPROVAL_CHANGED_EVENT, null);
  }

  @Override
  public void invalidate() {
    if (this.appOpsManager != null && this.approvalListener != null) {
      this.appOpsManager.stopWatchingMode(this.approvalListener);
      // Nulling the field makes a repeated invalidate skip the stop call.
      this.approvalListener = null;
    }
    super.invalidate();
  }
}
