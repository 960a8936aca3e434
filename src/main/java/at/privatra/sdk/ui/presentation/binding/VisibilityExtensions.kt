package at.privatra.sdk.ui.presentation.binding

import android.view.View
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility

/** Shows the view when [visible], else removes it from the layout. */
fun View.booleanVisibility(visible: Boolean) = setBooleanVisibility(visible)
