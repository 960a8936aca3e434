package com.melrinor.privatra

import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import at.privatra.sdk.bluecodesdk.business.notification.NotificationRepository
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnPaymentSuccessful
import at.privatra.sdk.bluecodesdk.public_.models.BCUiTrackingEventOnUnlockFailed
import at.privatra.sdk.bluecodesdk.public_.views.privatra.BCUiPrivatraFragment
import at.privatra.sdk.token.keystore.AndroidKeyStoreProvider
import com.dorvidex.ReactHost
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/** The RNTPrivatra view as React Native drives it: created with props, commands sent, SDK events relayed. */
@RunWith(RobolectricTestRunner::class)
class RNTPrivatraManagerTest {
    private val host = ReactHost()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val manager = host.viewManagers.getValue("RNTPrivatra") as RNTPrivatraManager
    private val tag = 42

    init {
        // the view's layout loop asks for every next frame: frames come only as the clock moves, as on a device
        ShadowChoreographer.setPaused(true)
        AndroidKeyStoreProvider.install()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        host.resume(activity)
    }

    /** Creates the view with React's tag and props, in the activity's window as React mounts it. */
    private fun mount(vararg props: Any): CoordinatorLayout {
        val view = manager.createView(tag, ThemedReactContext(host.context, activity),
            ReactStylesDiffMap(JavaOnlyMap.of(*props)), null, null) as CoordinatorLayout
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        return view
    }

    /** Lets the UI thread run as time passes: a frame comes every interval (the view's layout loop asks for
     *  every next one), and the messages that wait behind a frame's traversal run after it. */
    private fun settle() = ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

    /** The SDK's own broadcast of a tracking event ("BCUiTrackingEvent" with the event under "DATA"). */
    private fun post(event: BCUiEvent) {
        KoinContext.getKoin().get<NotificationRepository>().post(event)
        settle()
    }

    private fun events() = host.sentToJs.filter { it[0] == "receiveEvent" }.map { it.drop(1) }

    @Test
    fun propsAndChildrenReachTheSdksHeaderAndFooter() {
        val view = mount("hasHeader", true, "hasFooter", true, "headerHeight", 120.0)
        assertEquals(tag, view.id)
        val (top, bottom) = View(activity) to View(activity)
        manager.addView(view, top, 0)
        manager.addView(view, bottom, 1)

        val header = RNTPrivatraModule.customHeader as RNTPrivatraHeader
        assertSame(top, header.customChildView)
        assertEquals(120, header.headerHeight)
        val footer = RNTPrivatraModule.customFooter as RNTPrivatraFooter
        assertSame(bottom, footer.customChildView)

        // shown by the SDK, they move the children into their layouts' content views
        val slot = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(slot)
        activity.supportFragmentManager.beginTransaction().add(slot.id, header).add(slot.id, footer).commitNow()
        assertSame(header.requireView().findViewById<View>(R.id.privatraHeaderContent), top.parent)
        assertEquals(120, header.requireView().layoutParams.height)
        assertSame(footer.requireView().findViewById<View>(R.id.privatraFooterContent), bottom.parent)

        manager.updateProperties(view, ReactStylesDiffMap(JavaOnlyMap.of("hasHeader", false, "hasFooter", false)))
        assertNull(RNTPrivatraModule.customHeader)
        assertNull(RNTPrivatraModule.customFooter)

        // JS removes the second child: React counts, finds and removes it among the children it added
        assertEquals(2, manager.getChildCount(view))
        assertSame(bottom, manager.getChildAt(view, 1))
        manager.removeViewAt(view, 1)
        assertEquals(listOf(top), RNTPrivatraModule.children)
    }

    @Test
    fun mountShowsTheSdkAndRelaysItsEventsUntilUnmount() {
        val view = mount()
        manager.receiveCommand(view, "onComponentDidMount", null)
        settle()
        assertTrue(activity.supportFragmentManager.findFragmentById(tag) is BCUiPrivatraFragment)
        assertEquals(true, RNTInitSDK.checkIfVisible())

        post(BCUiTrackingEventOnUnlockFailed)
        post(BCUiTrackingEventOnPaymentSuccessful("c-1"))
        assertEquals(listOf(
            listOf(tag, "onPrivatraError", JavaOnlyMap.of("onPrivatraError", "UnlockFailed")),
            listOf(tag, "onPaymentSuccessful", JavaOnlyMap()),
        ), events())

        manager.receiveCommand(view, 2, null)
        settle()
        assertEquals(listOf(tag, "onReceiveClaimTokenError", JavaOnlyMap.of("onReceiveClaimTokenError", "Sdk is locked")),
            events().last())

        manager.receiveCommand(view, "3", null)
        settle()
        assertNull(activity.supportFragmentManager.findFragmentById(tag))
        assertEquals(false, RNTInitSDK.checkIfVisible())
        val sent = host.sentToJs.size
        post(BCUiTrackingEventOnUnlockFailed)
        assertEquals(sent, host.sentToJs.size)
    }
}
