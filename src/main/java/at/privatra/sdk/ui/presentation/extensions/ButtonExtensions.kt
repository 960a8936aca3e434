package at.privatra.sdk.ui.presentation.extensions

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton

/**
 * Sets the stroke color from a color state list resource.
 */
fun MaterialButton.setStrokeColorRes(@ColorRes colorResId: Int) {
    // A null result clears the stroke color.
    strokeColor = ContextCompat.getColorStateList(context, colorResId)
}
