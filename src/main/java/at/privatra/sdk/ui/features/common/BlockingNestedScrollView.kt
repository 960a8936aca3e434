/*
 * Forwards vertical touch drags to a nested scrolling parent both before and after this view
 * scrolls, and keeps the touch anchor in step with any shift the parent causes. The dispatch,
 * start, stop and parent-query overrides all route through one NestedScrollingChildHelper. A
 * gesture must begin with ACTION_DOWN, which resets the anchor and starts the nested scroll before
 * any ACTION_MOVE is handled, while UP, CANCEL and POINTER_DOWN end it.
 */
package at.privatra.sdk.ui.features.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.widget.NestedScrollView
import kotlin.math.max

/**
 * `NestedScrollView` that reports its touch scrolling to a nested scrolling parent through its own helper.
 */
class BlockingNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Y of the previous touch event in view coordinates, adjusted by any window movement so the
     * next delta measures only finger travel.
     */
    private var lastTouchY: Int = 0
    /**
     * Sum of the vertical window offsets reported during the current gesture; reset on each
     * ACTION_DOWN.
     */
    private var accumulatedNestedOffset: Int = 0

    /**
     * Reusable out-arrays the helper writes into on every move; index 0 is horizontal, index 1
     * vertical, and only index 1 is read.
     */
    private val consumedOffset: IntArray = IntArray(2)
    private val windowOffset: IntArray = IntArray(2)
    private val nestedScrollHelper: NestedScrollingChildHelper

    init {
        // Every nested scrolling override below delegates to this helper.
        nestedScrollHelper = NestedScrollingChildHelper(this)
        isNestedScrollingEnabled = true
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean = nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean = nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)

    override fun hasNestedScrollingParent(type: Int): Boolean = nestedScrollHelper.hasNestedScrollingParent(type)

    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (event == null) return false

        // Copy of the event that gets shifted by the window offsets; the unshifted original is
        // what reaches super.onTouchEvent.
        val vScrollEvent = MotionEvent.obtain(event)
        val currentY = event.y.toInt()
        var dY: Int

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                accumulatedNestedOffset = 0
                lastTouchY = currentY
                startNestedScroll(SCROLL_AXIS_VERTICAL)
            }

            MotionEvent.ACTION_MOVE -> {
                // Positive when the finger moves up: lastTouchY 500 and currentY 480 give dY 20, a
                // request to scroll content down by 20 pixels.
                dY = lastTouchY - currentY

                // Nested Pre Scrolling
                if (dispatchNestedPreScroll(0, dY, windowOffset, consumedOffset)) {
                    // The third argument receives what the parent consumed and the fourth how far
                    // this view moved in the window, so windowOffset[1] is the parent's share and
                    // consumedOffset[1] the shift; with dY 20 and a parent taking 15, 5 remain.
                    dY -= windowOffset[1]
                    vScrollEvent.offsetLocation(0f, consumedOffset[1].toFloat())
                    accumulatedNestedOffset += consumedOffset[1]
                }

                // Shifting the anchor by the window movement stops the view's own displacement
                // from counting as finger travel on the next move.
                lastTouchY = currentY - consumedOffset[1]

                // Nested scrolling
                val oldY: Int = scrollY
                // Only the top is clamped: at scrollY 0 a dY of -30 gives newScrollY 0, dyConsumed
                // 0 and dyUnconsumed -30 for the parent; at scrollY 100 a dY of 5 is consumed
                // entirely.
                val newScrollY = max(0, oldY + dY)
                val dyConsumed = newScrollY - oldY
                val dyUnconsumed = dY - dyConsumed

                // A true result means the parent moved the view, so the shift is again folded into
                // the anchor and the copied event.
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, consumedOffset)) {
                    lastTouchY -= consumedOffset[1]
                    vScrollEvent.offsetLocation(0f, consumedOffset[1].toFloat())
                    accumulatedNestedOffset += consumedOffset[1]
                }

                vScrollEvent.recycle()
            }

            MotionEvent.ACTION_UP -> {
                stopNestedScroll()
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN -> {
                stopNestedScroll()
            }
        }

        // The actual scrolling is still done by NestedScrollView on the original event.
        return super.onTouchEvent(event)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean = nestedScrollHelper.startNestedScroll(axes, type)

    override fun stopNestedScroll(type: Int) {
        nestedScrollHelper.stopNestedScroll(type)
    }
}
