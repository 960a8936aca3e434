package at.privatra.sdk.ui.presentation.binding

import android.view.View

/** Shows the view when [visible], else removes it from the layout. */
fun View.booleanVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
