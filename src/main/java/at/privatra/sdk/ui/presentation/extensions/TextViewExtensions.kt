/*
 * Helpers for TextView sizing, text appearance and color. The equal-size helper waits until both
 * views report a width, then fixes both to the smaller text size.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.util.TypedValue
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.doOnPreDraw
import androidx.core.widget.TextViewCompat

internal fun TextView.setEqualTextSize(other: TextView) {
    // Both callbacks share this counter, so the sizes are applied only on the second call, once
    // both widths are known.
    var changes = 0
    fun onWidthChanged(width: Int) {
        changes++
        if (changes > 1) {
            val textSize = minOf(textSize, other.textSize)
            setFixedTextSize(textSize)
            other.setFixedTextSize(textSize)
        }
    }
    width(::onWidthChanged)
    other.width(::onWidthChanged)
}

internal fun TextView.setFixedTextSize(textSize: Float) {
    // Turns autosizing off so the fixed size is not recomputed.
    TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
}

internal fun TextView.setMaxLinesToEllipsize(): OneShotPreDrawListener = doOnPreDraw {
    val availableHeight = measuredHeight - paddingTop - paddingBottom
    // For example, height 100 with padding 10 and 10 and line height 20 gives 4 lines.
    val lines = availableHeight / lineHeight
    maxLines = lines
}

fun TextView.setTextAppearanceCompat(@StyleRes resId: Int) {
    TextViewCompat.setTextAppearance(this, resId)
}

fun TextView.setTextColorRes(@ColorRes colorResId: Int) {
    setTextColor(ContextCompat.getColor(context, colorResId))
}
