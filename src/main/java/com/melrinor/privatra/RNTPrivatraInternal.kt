/*
 * Embeds the SDK's BCUiPrivatraFragment inside a React Native view and relays the SDK's activity
 * back to JavaScript through the manager. Construction registers a deep-link receiver.
 * onComponentDidMount places the fragment, installs this object as the custom onboarding provider,
 * starts a layout loop that runs every frame and subscribes to local tracking broadcasts. Each
 * tracking event is forwarded to manager on the UI thread. onComponentWillUnmount undoes these
 * steps, and mount must come before unmount because both read mCallerContext.currentActivity. The
 * companion fields and RNTPrivatraModule.children are shared by every instance.
 */
package com.melrinor.privatra

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import at.privatra.sdk.bluecodesdk.public_.BCUiSdk
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnCantPay
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnDidFinishLoading
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnHasOnboardedCards
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnIsLoading
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnLastCardDeleted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnMountCustomLayoutComponents
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingCompleted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnOnboardingStarted
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPaymentFailed
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPaymentSuccessful
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnRequireAuthentication
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnSdkReset
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnUnlockFailed
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnUnlockSuccessful
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnWalletGenerated
import at.privatra.sdk.bluecodesdk.public_.models.toBCUiEvent
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiCustomOnboardingProvider
import at.privatra.sdk.bluecodesdk.public_.views.privatra.BCUiPrivatraFragment
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.UiThreadUtil

class RNTPrivatraInternal(context: ReactApplicationContext) : BCUiCustomOnboardingProvider {

  /**
   * Assigned in init and used for the current activity and both broadcast registrations.
   */
  lateinit var mCallerContext: ReactApplicationContext
  /**
   * Null before mount and after unmount, and the listeners reach it only through safe calls, so
   * they do nothing then.
   */
  var fragment: BCUiPrivatraFragment? = null
  lateinit var module: RNTPrivatraModule
  /**
   * When null, tracking events and claim-token results are dropped.
   */
  var manager: RNTPrivatraManager? = null
  /**
   * Holds the one frame callback allowed to run, and doFrame compares against it by identity.
   */
  private var layoutFrameCallback: Choreographer.FrameCallback? = null

  
  /**
   * Process-wide values, so the last writer wins for every instance; getCustomOnboardingUrlParam
   * reads customOnboardingUrlParms.
   */
  companion object {
    var headerHeight: Int = 0
    var hasFooter: Boolean = false
    var hasHeader: Boolean = false
    var customOnboardingUrlParms: String? = null
  }

  fun onComponentDidMount(root: CoordinatorLayout) {
    // findViewById checks the view itself first, so this resolves to root and the container is
    // root's parent; !! throws if nothing matches.
    val fragmentContainer = (root.findViewById<ViewGroup>(root.id))!!.parent as ViewGroup

    // Create a new instance of BCUiPrivatraFragment
    fragment = BCUiPrivatraFragment.createInstance()
    // Returning here skips the provider, the layout loop and broadcast registration, so nothing
    // needs undoing later.
    if (fragment == null) {
      return
    }

    BCUiSdk.setCustomOnboardingProvider(this)

    needsLayoutUpdate(fragmentContainer)

    registerNotificaitons()

    // Add the fragment to the current activity
    val activity = mCallerContext.currentActivity as FragmentActivity
    // The cast throws if there is no current activity or it is not a FragmentActivity; root.id
    // serves as both container id and tag, and commitAllowingStateLoss avoids the exception raised
    // after state is saved.
    activity.supportFragmentManager.beginTransaction()
      .replace(root.id, fragment!!, root.id.toString())
      .commitAllowingStateLoss()
    // Added after commit so onResume can restore the visibility the focus listener takes away.
    fragment?.lifecycle?.addObserver(fragmentLifecycleObserver)
    RNTInitSDK.PrivatraVisible()
  }

  fun registerNotificaitons(){
    LocalBroadcastManager.getInstance(mCallerContext).registerReceiver(
      trackingBroadcastReceiver,
      IntentFilter(BCUiTrackingEvent.actionName)
    )
  }

  override fun getEncryptedPrefillData(): String? {
  return null
}

override fun getCustomOnboardingUrlParam(): String? {
  return customOnboardingUrlParms
}

  val fragmentLifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
      super.onResume(owner)
      // Undoes the hiding done in fragmentFocusListener; this is the only place the view becomes
      // visible again.
      fragment?.view?.visibility = View.VISIBLE
      fragment?.view?.alpha = 1f

      fragment?.view?.viewTreeObserver?.addOnWindowFocusChangeListener(fragmentFocusListener)

    }

    override fun onPause(owner: LifecycleOwner) {
      super.onPause(owner)
      // Removed on pause so a paused fragment is not hidden by focus changes.
      fragment?.view?.viewTreeObserver?.removeOnWindowFocusChangeListener(fragmentFocusListener)
      
    }

    override fun onDestroy(owner: LifecycleOwner) {
      super.onDestroy(owner)
      // Ends deep-link handling for this instance, since the receiver was registered once in init.
      unregisterUrlReceiver(mCallerContext)
    }
  }

  val fragmentFocusListener: ViewTreeObserver.OnWindowFocusChangeListener = object : ViewTreeObserver.OnWindowFocusChangeListener{
      override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Only losing focus acts; regaining focus leaves the view hidden until the next onResume.
        if(!hasFocus) {
          fragment?.view?.visibility = View.GONE
          fragment?.view?.alpha = 0f
        }
      }
  }


  private fun needsLayoutUpdate(view: ViewGroup) {
    // Cancels any earlier loop so that only one callback runs per frame.
    layoutFrameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
    val frameCallback = object : Choreographer.FrameCallback {
      override fun doFrame(frameTimeNanos: Long) {
        // A callback that was already posted before being replaced stops here and does not repost.
        if (layoutFrameCallback !== this) return
        layoutChildren(view)
        view.viewTreeObserver.dispatchOnGlobalLayout()
        // Reposting makes this run on every frame until onComponentWillUnmount clears
        // layoutFrameCallback.
        Choreographer.getInstance().postFrameCallback(this)
      }
    }
    layoutFrameCallback = frameCallback
    Choreographer.getInstance().postFrameCallback(frameCallback)
  }

  private fun layoutChildren(view: ViewGroup) {
    // Falls back to the laid-out height when unmeasured; zero for both means no layout yet, so
    // nothing is scaled.
    val measuredHeight = if (view.measuredHeight == 0) view.height else view.measuredHeight
    if (measuredHeight == 0) {
      return
    }
    // With a height of 800 and a measured height of 1000, scaleY is 0.8, so a child measured at
    // 500 is remeasured to exactly 400.
    val scaleY = view.height / measuredHeight.toFloat()
    for (v in view.children) {
      val measuredWidth = if (v.measuredWidth == 0) v.width else v.measuredWidth
      val height = if (v.measuredHeight == 0) v.height else v.measuredHeight
      val scaledHeight = (height * scaleY).toInt()
      v.measure(
        View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(scaledHeight, View.MeasureSpec.EXACTLY)
      )
      // Keeps the child's current bounds but runs its layout pass with the new measured size.
      v.layout(v.left, v.top, v.right, v.bottom)
    }
  }

  fun onComponentWillUnmount(){
    // The loop is stopped before the fragment goes away so doFrame no longer touches the
    // container.
    layoutFrameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
    layoutFrameCallback = null
    unregisterNotificaitons()
    RNTPrivatraModule.children.clear()
    fragment?.let {

      it.viewModelStore.clear()

      // Detached before destruction, so the removal transaction below no longer reaches
      // fragmentLifecycleObserver.
      it.lifecycle.removeObserver(fragmentLifecycleObserver)
      it.onDestroy()


      // Get the FragmentActivity context
      val activity = mCallerContext.currentActivity as FragmentActivity

      // Remove the fragment from the hierarchy
      activity.supportFragmentManager.beginTransaction()
        .remove(it) // Remove the fragment
        .commitAllowingStateLoss()
    }

   
    fragment = null
    // Clears the flag that deepLinkReceiver checks, so later deep links are ignored.
    RNTInitSDK.PrivatraNotVisible()
  }

  fun unregisterNotificaitons(){
    LocalBroadcastManager.getInstance(mCallerContext).unregisterReceiver(
      trackingBroadcastReceiver
    )
  }

  private val trackingBroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {


      // The intent is parsed and dispatched on the UI thread; a null intent or an unmatched event
      // type falls through the when and does nothing.
      UiThreadUtil.runOnUiThread{
        val event = intent?.toBCUiEvent()
        when(event){
          is BCUiTrackingEventOnHasOnboardedCards -> manager?.onHasOnboardedCards(true)
          is BCUiTrackingEventOnWalletGenerated -> manager?.onWalletCreated()
          is BCUiTrackingEventOnUnlockSuccessful -> manager?.onUnlockSuccessful()
          is BCUiTrackingEventOnUnlockFailed -> manager?.onPrivatraError("UnlockFailed")
          is BCUiTrackingEventOnPaymentSuccessful -> manager?.onPaymentSuccessful()
          is BCUiTrackingEventOnPaymentFailed -> manager?.onPaymentFailed()
          is BCUiTrackingEventOnLastCardDeleted -> manager?.onLastCardDeleted()
          is BCUiTrackingEventOnIsLoading -> manager?.onIsLoading()
          is BCUiTrackingEventOnDidFinishLoading -> manager?.onDidFinishLoading()
          is BCUiTrackingEventOnCantPay -> manager?.onCantPay()
          is BCUiTrackingEventOnOnboardingStarted -> manager?.onOnboardingStarted()
          is BCUiTrackingEventOnOnboardingCompleted -> manager?.onOnboardingCompleted()
          is BCUiTrackingEventOnSdkReset -> manager?.onPrivatraReset()
          is BCUiTrackingEventOnRequireAuthentication -> manager?.onRequireAuthentication()
          is BCUiTrackingEventOnMountCustomLayoutComponents -> manager?.onMountCustomLayoutComponents()
        }
      }
    }
  }

  fun onReset(){
    module.resetPrivatraSdk()
  }


  fun onRequestLoyalityClaimToken(){
    // Only the first element of each result is forwarded, as a string, to the success or error
    // callback.
    module.requestLoyaltyClaimTokenWithCallback({
      manager?.onReceivedClaimToken(it.first().toString())
    },{
      manager?.onReceiveClaimTokenError(it.first().toString())
    })
  }

  // Method to register a broadcast receiver
  @Suppress("AnnotateVersionCheck")
  fun registerUrlReceiver(context: Context){
    // RECEIVER_NOT_EXPORTED limits this action to broadcasts sent from within the app.
    val filter: IntentFilter = IntentFilter("PrivatraDeepLink")
    ContextCompat.registerReceiver(
        context, deepLinkReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED
    )
  }

  fun unregisterUrlReceiver(context: Context){
    // Context.unregisterReceiver throws if the receiver is not currently registered, so this must
    // be paired with exactly one registerUrlReceiver call.
    context.unregisterReceiver(deepLinkReceiver);
  }

  private val deepLinkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        val scheme = intent.getStringExtra("deepLink")
        // The deepLink extra may be null; it is forwarded only when checkIfVisible returns true,
        // which the == true comparison also requires of a nullable result.
        if (RNTInitSDK.checkIfVisible() == true) RNTInitSDK.setUrlScheme(scheme)
    }
  }

  fun addChild(index: Int, child: View) {
    // List insertion throws if index exceeds the current size, so children must arrive in order.
    RNTPrivatraModule.children.add(index, child)
  }

  // Runs after all receivers and observers above are initialized
  init {
    mCallerContext = context
    module = RNTPrivatraModule(context)
    // Registration happens at construction, not at mount, so deep links are received before the
    // fragment exists.
    registerUrlReceiver(context)
  }

}
