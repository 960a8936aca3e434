/*
 * Small TextView helpers for colour, text size, text appearance and line limits.
 */
package at.privatra.sdk.bluecodesdk.presentation.extensions

import android.annotation.SuppressLint
import android.util.TypedValue
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.widget.TextViewCompat

internal fun TextView.setTextColorRes(@ColorRes colorResId: Int) {
    setTextColor(ContextCompat.getColor(context, colorResId))
}

@SuppressLint("RestrictedApi")
internal fun TextView.setFixedTextSize(textSize: Float) {
    // Autosizing is switched off first so it cannot override the fixed size, which is given in raw
    // pixels.
    TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
    setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
}

internal fun TextView.setTextAppearanceCompat(@StyleRes resId: Int) = TextViewCompat.setTextAppearance(this, resId)

// Limits the line count to as many lines as fit into the measured content height
internal fun TextView.setMaxLinesToEllipsize() = OneShotPreDrawListener.add(this) {
    // Integer division floors the result: a 200 px measured height with 10 px padding on each side
    // and a 45 px line height gives 180 / 45 = 4 lines.
    maxLines = (measuredHeight - paddingTop - paddingBottom) / lineHeight
}
