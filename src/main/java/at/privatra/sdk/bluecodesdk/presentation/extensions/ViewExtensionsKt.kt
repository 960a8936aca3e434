/*
 * Visibility, background tint and height helpers for View.
 */
package at.privatra.sdk.bluecodesdk.presentation.extensions

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

internal fun View.show(durationMillis: Long = 250) {
    alpha = 0f
    visibility = View.VISIBLE
    // The fade always starts after a fixed 250 ms delay, whatever durationMillis is.
    // setListener(null) drops any listener left on the view's animator by earlier animations.
    animate()?.setStartDelay(250L)?.alpha(1f)?.setDuration(durationMillis)?.setListener(null)
}

internal fun Boolean.toVisibility(): Int =
    if (this) View.VISIBLE else View.GONE

internal fun View.setBackgroundTint(@ColorInt color: Int) =
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(color))


internal fun View.setBackgroundTintRes(@ColorRes colorResId: Int) =
    ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, colorResId))


internal fun View.hide() {
    alpha = 0f
    visibility = View.GONE
}

// Waits for the first layout pass when the view has not been measured yet
internal inline fun <T : View> T.height(crossinline function: (height: Int) -> Unit) = if (height == 0) {
    viewTreeObserver.addOnGlobalLayoutListener(
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself before calling back, so function runs only once. A
                // view whose real height is 0 also waits for the next layout pass.
                this@height.viewTreeObserver.removeOnGlobalLayoutListener(this)
                function(height)
            }
        })
} else {
    function(height)
}

internal fun <T : View> T.observeHeight(function: (height: Int) -> Unit) =
    viewTreeObserver.addOnGlobalLayoutListener { notifyHeight(function) }

private fun View.notifyHeight(function: (height: Int) -> Unit) = function.invoke(height)
