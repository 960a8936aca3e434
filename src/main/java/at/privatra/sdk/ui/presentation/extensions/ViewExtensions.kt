/*
 * View helpers for visibility, debounced clicks, margins, background tints, waiting for a measured
 * size, and fading in and out. The size helpers run their callback at once when the width or
 * height is non-zero; otherwise they run it once, on the next global layout.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

internal fun View.setBooleanVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

internal fun View.setInvertedBooleanVisibility(hidden: Boolean) {
    visibility = if (hidden) View.GONE else View.VISIBLE
}

internal fun View.setBooleanVisibilityInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

internal fun View.setDebouncedClickListener(debounceIntervalMs: Int = 1000, listener: (View) -> Unit) {
    // This starts at 0, so the first tap always passes. The timestamp lives in this closure, so
    // each call keeps its own.
    var lastTapTimestamp = 0L
    setOnClickListener {
        val currentTimestamp = System.currentTimeMillis()
        // Only a tap more than the interval after the last accepted tap reaches the listener.
        // Skipped taps do not move the timestamp.
        if (currentTimestamp - lastTapTimestamp > debounceIntervalMs) {
            lastTapTimestamp = currentTimestamp
            listener(it)
        }
    }
}

/**
 * A null argument leaves that margin unchanged. Nothing happens if the layout params hold no
 * margins.
 */
internal fun View.setVerticalMarginsPx(topMargin: Int? = null, bottomMargin: Int? = null) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { marginLayoutParams ->
        topMargin?.let { marginLayoutParams.topMargin = it }
        bottomMargin?.let { marginLayoutParams.bottomMargin = it }
    }
}

internal fun View.setVerticalMargins(@DimenRes topMargin: Int? = null, @DimenRes bottomMargin: Int? = null) {
    // The dimension is truncated, so 7.5 px becomes 7.
    val topMarginPx = topMargin?.let { resources.getDimension(it).toInt() }
    val bottomMarginPx = bottomMargin?.let { resources.getDimension(it).toInt() }
    setVerticalMarginsPx(topMarginPx, bottomMarginPx)
}

internal fun View.setBackgroundTint(@ColorInt color: Int) {
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))
}

internal fun View.setBackgroundTintRes(@ColorRes colorResId: Int) {
    ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, colorResId))
}

internal fun View.setBackgroundColorRes(@ColorRes colorResId: Int) {
    setBackgroundColor(ContextCompat.getColor(context, colorResId))
}

fun <T : View> T.width(function: (Int) -> Unit) {
    if (width == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed first so the callback runs only once.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(width)
            }
        })
    } else {
        function(width)
    }
}

fun <T : View> T.height(function: (Int) -> Unit) {
    if (height == 0) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(height)
            }
        })
    } else {
        function(height)
    }
}

fun View.setVisibleAnimated(visible: Boolean) {
    if (visible) {
        // Showing starts from alpha 0 so the view fades in. Hiding leaves alpha at 0, and the next
        // show resets it.
        alpha = 0f
        visibility = View.VISIBLE
    }
    animate()
        .alpha(if (visible) 1f else 0f)
        .setDuration(250L)
        .withEndAction {
            setVisibilityAfterAnimation(visible = visible, view = this)
        }
}

/**
 * Only hiding needs work after the 250 ms fade: the view becomes GONE, so it stops taking up
 * space.
 */
private fun setVisibilityAfterAnimation(visible: Boolean, view: View) {
    if (!visible) {
        view.visibility = View.GONE
    }
}
