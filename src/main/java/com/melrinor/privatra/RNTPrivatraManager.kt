package com.melrinor.privatra

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter

class RNTPrivatraManager (reactContext: ReactApplicationContext) :
    ViewGroupManager<CoordinatorLayout>() {
  companion object {
    val REACT_CLASS = "RNTPrivatra"
  }
  /**
   * Command ids are the values exported by getCommandsMap. JS sends these integers, their string
   * form or the command's name, which receiveCommand looks up in the map.
   */
  private var COMMAND_ON_RESET_PRIVATRA_SDK = 0
  private var componentId = 0
  private val COMMAND_ON_COMPONENT_DID_MOUNT = 1
  private val COMMAND_ON_REQUEST_LOYALTY_CLAIM_TOKEN = 2
  private val COMMAND_ON_COMPONENT_WILL_UNMOUNT = 3
  private var mCallerContext: ReactApplicationContext? = reactContext
  /**
   * One internal instance per manager is shared by every view this manager creates. Children and
   * mount state live there, not on the view.
   */
  private var instance: RNTPrivatraInternal? = RNTPrivatraInternal(reactContext)

  override fun getName(): String = REACT_CLASS
  override fun createViewInstance(context: ThemedReactContext): CoordinatorLayout {
    // The layout is inflated without a parent; React attaches the view and assigns it an id later.
    return LayoutInflater.from(context).inflate(R.layout.privatra_layout, null) as CoordinatorLayout
  }

  override fun getCommandsMap(): Map<String, Int>? {
    return mapOf(
      "resetPrivatraSdk" to COMMAND_ON_RESET_PRIVATRA_SDK,
      "onComponentDidMount" to COMMAND_ON_COMPONENT_DID_MOUNT,
      "requestLoyaltyClaimToken" to COMMAND_ON_REQUEST_LOYALTY_CLAIM_TOKEN,
      "onComponentWillUnmount" to COMMAND_ON_COMPONENT_WILL_UNMOUNT
    )
  }

  override fun receiveCommand(root: CoordinatorLayout, commandId: String, args: ReadableArray?) {
    // Both overloads call super first, then dispatch. A string id is a number or a command name;
    // anything else becomes -1 and matches no command.
    super.receiveCommand(root, commandId, args)
    executeCommand(root, commandId.toIntOrNull() ?: commandsMap?.get(commandId) ?: -1, args)
  }

  override fun receiveCommand(root: CoordinatorLayout, commandId: Int, args: ReadableArray?) {
    super.receiveCommand(root, commandId, args)
    executeCommand(root, commandId, args)
  }

  private fun executeCommand(root: CoordinatorLayout, commandId: Int, args: ReadableArray?) {
    // Events are sent with the tag of the view that most recently received a command, so with
    // several mounted views every event reaches only the last one that received a command.
    componentId = root.id
    // The first command sets up the module; the context is non-null here because it is assigned
    // from the constructor and never cleared.
    RNTPrivatraModule.initOnce(mCallerContext!!)
    instance?.manager = this
    val currentActivity: Activity? = mCallerContext?.currentActivity
    // Commands can arrive off the main thread, and the view work must run on the UI thread. If
    // there is no current activity, the command is dropped without any error.
    currentActivity?.runOnUiThread {
      if (commandId == COMMAND_ON_COMPONENT_DID_MOUNT) {
        instance?.onComponentDidMount(root)
      } else if (commandId == COMMAND_ON_RESET_PRIVATRA_SDK) {
        instance?.onReset()
      } else if (commandId == COMMAND_ON_REQUEST_LOYALTY_CLAIM_TOKEN) {
        instance?.onRequestLoyalityClaimToken()
      } else if (commandId == COMMAND_ON_COMPONENT_WILL_UNMOUNT) {
        instance?.onComponentWillUnmount()
      }
    }
  }

  /**
   * Children go to the internal instance at the given index instead of being added to the parent
   * layout, so they are not laid out by the CoordinatorLayout directly.
   */
  override fun addView(parent: CoordinatorLayout, child: View, index: Int) {
    instance?.addChild(index, child)
  }

  override fun getChildCount(parent: CoordinatorLayout): Int = RNTPrivatraModule.children.size

  override fun getChildAt(parent: CoordinatorLayout, index: Int): View = RNTPrivatraModule.children[index]

  override fun removeViewAt(parent: CoordinatorLayout, index: Int) {
    RNTPrivatraModule.children.removeAt(index)
  }

  /**
   * Header, footer and height are stored through static setters on the internal class, so they
   * apply to every instance rather than to this view.
   */
  @ReactProp( name = "hasHeader", defaultBoolean = false)
  fun hasHeader(view: View, next: Boolean) {
    RNTPrivatraInternal.hasHeader = next
  }

  @ReactProp( name = "hasFooter", defaultBoolean = false)
  fun hasFooter(view: View, next: Boolean) {
    RNTPrivatraInternal.hasFooter = next
  }

  /**
   * The height is passed through unconverted, in whatever units JS supplies.
   */
  @ReactProp( name = "headerHeight", defaultInt = 0)
  fun headerHeight(view: View, next: Int)
  {
    RNTPrivatraInternal.headerHeight = next
  }

  /**
   * Every name emitted by receiveEvent below must be registered here, with the same string as its
   * bubbled registration name, or JS will not receive it.
   */
  override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> {
    val builder = MapBuilder.builder<String, Any>()
    builder.put("onHasOnboardedCards", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onHasOnboardedCards")))
    builder.put("onReceivedClaimToken", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onReceivedClaimToken")))
    builder.put("onReceiveClaimTokenError", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onReceiveClaimTokenError")))
    builder.put("onPrivatraError", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPrivatraError")))
    builder.put("onPaymentSuccessful", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPaymentSuccessful")))
    builder.put("onPaymentFailed", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPaymentFailed")))
    builder.put("onLastCardDeleted", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLastCardDeleted")))
    builder.put("onPrivatraReset", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onPrivatraReset")))
    builder.put("onWalletCreated", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onWalletCreated")))
    builder.put("onCantPay", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onCantPay")))
    builder.put("onIsLoading", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onIsLoading")))
    builder.put("onDidFinishLoading", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onDidFinishLoading")))
    builder.put("onOnboardingStarted", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onOnboardingStarted")))
    builder.put("onOnboardingCompleted", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onOnboardingCompleted")))
    builder.put("onUnlockSuccessful", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onUnlockSuccessful")))
    builder.put("onRequireAuthentication", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onRequireAuthentication")))
    builder.put("onMountCustomLayoutComponents", MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onMountCustomLayoutComponents")))

    return builder.build()
  }

  /**
   * The emitters below send events to componentId, which is 0 until the first command. Each
   * payload key repeats the event name; events with no value send an empty map.
   */
  fun onRequireAuthentication() {
    val event: WritableMap = Arguments.createMap()
        // This throws if the context is null or the JS module is unavailable.
        mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
          componentId, "onRequireAuthentication", event)
  }

  fun onMountCustomLayoutComponents() {
    val event: WritableMap = Arguments.createMap()
        mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
          componentId, "onMountCustomLayoutComponents", event)
  }

  fun onHasOnboardedCards(next: Boolean) {
    val event: WritableMap = Arguments.createMap()
    event.putBoolean("onHasOnboardedCards", next)
        mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
          componentId, "onHasOnboardedCards", event)
  }

  /**
   * The claim token arrives under the key "onReceivedClaimToken" in the event payload.
   */
  fun onReceivedClaimToken(next: String) {
    val event: WritableMap = Arguments.createMap()
    event.putString("onReceivedClaimToken", next)
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(componentId, "onReceivedClaimToken", event)
  }

  fun onReceiveClaimTokenError(next: String) {
    val event: WritableMap = Arguments.createMap()
    event.putString("onReceiveClaimTokenError", next)
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onReceiveClaimTokenError", event)
  }

  fun onPrivatraError(next: String) {
    val event: WritableMap = Arguments.createMap()
    event.putString("onPrivatraError", next)
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onPrivatraError", event)
  }

  fun onPaymentSuccessful() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onPaymentSuccessful", event)
  }

  fun onPaymentFailed() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onPaymentFailed", event)
  }

  fun onLastCardDeleted() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onLastCardDeleted", event)
  }

  fun onPrivatraReset() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onPrivatraReset", event)
  }

  fun onWalletCreated() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onWalletCreated", event)
  }

  fun onCantPay() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onCantPay", event)
  }

  fun onIsLoading() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onIsLoading", event)
  }

  fun onDidFinishLoading() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onDidFinishLoading", event)
  }

  fun onOnboardingStarted() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onOnboardingStarted", event)
  }

  fun onOnboardingCompleted() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onOnboardingCompleted", event)
  }

  fun onUnlockSuccessful() {
    val event = Arguments.createMap()
    mCallerContext?.getJSModule(RCTEventEmitter::class.java)!!.receiveEvent(
      componentId, "onUnlockSuccessful", event)
  }
}
