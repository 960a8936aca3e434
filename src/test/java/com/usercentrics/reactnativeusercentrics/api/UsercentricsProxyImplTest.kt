/*
 * Exercises the consent proxy in a Robolectric activity. It checks readiness before and after
 * initialize, then answers the first and second layers through AlertDialogs. readiness folds
 * isReady's two callbacks into one value: shouldCollectConsent on success, or the error's message.
 * promise appends what is resolved and fails the test on reject.
 */
package com.usercentrics.reactnativeusercentrics.api

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.usercentrics.sdk.UsercentricsOptions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** The consent proxy against the plain consent service in stubs/. */
@RunWith(RobolectricTestRunner::class)
class UsercentricsProxyImplTest {
    private val proxy = UsercentricsProxyImpl()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val resolved = mutableListOf<Any?>()
    private fun promise() = PromiseImpl(Callback { resolved += it.single() }, Callback { error("rejected") })

    private fun readiness(): Any {
        var status: Any? = null
        // The value is read right after the call, so a callback must fire synchronously; if
        // neither does, !! throws.
        proxy.isReady({ status = it.shouldCollectConsent }, { status = it.message })
        return status!!
    }

    private fun answer(button: Int) {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun consentIsCollectedThroughTheBannerOnceInitialized() {
        assertEquals("Usercentrics is not initialized", readiness())
        proxy.initialize(RuntimeEnvironment.getApplication(), UsercentricsOptions("settings-1"))
        assertEquals(true, readiness())

        proxy.showFirstLayer(activity, null, promise())
        answer(DialogInterface.BUTTON_POSITIVE)
        val response = resolved.single() as JavaOnlyMap
        // Accepting resolves ACCEPT_ALL with the instance's controllerId, and afterwards consent
        // no longer needs collecting.
        assertEquals("ACCEPT_ALL" to proxy.getInstance().controllerId, response.getString("userInteraction") to response.getString("controllerId"))
        assertEquals(false, readiness())

        proxy.showSecondLayer(activity, null, promise())
        ShadowAlertDialog.getLatestDialog().dismiss()
        ShadowLooper.idleMainLooper()
        // Dismissing the second layer without a choice resolves with null.
        assertEquals(null, resolved.last())
    }
}
