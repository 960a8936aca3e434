/*
 * Checks where FocusUtil.focus sends focus by recording which views emit a view-focused
 * accessibility event. recorded() swaps a view's accessibility delegate so only focused events are
 * appended to the shared list, which is cleared between cases. A container marked important for
 * accessibility gets the event itself; marked not important, its first child gets it.
 */
package com.lorbetec.services

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FocusUtilTest {
    private val context = RuntimeEnvironment.getApplication()
    private val focused = mutableListOf<View>()

    private fun <T : View> T.recorded() = apply {
        accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_FOCUSED) focused += host
            }
        }
    }

    @Test
    fun focusGoesToAnImportantContainerElseToItsFirstChild() {
        val child = TextView(context).recorded()
        val container = FrameLayout(context).recorded().apply { addView(child) }

        container.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        FocusUtil.focus(container)
        assertEquals(listOf<View>(container), focused)

        focused.clear()
        container.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        FocusUtil.focus(container)
        assertEquals(listOf<View>(child), focused)
    }
}
