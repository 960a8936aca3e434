/*
 * Sealed base describing a bottom sheet: title, background color, lifecycle callbacks and a
 * default height of 95 percent, plus a fragment builder.
 */
package at.privatra.sdk.bluecodesdk.business.models

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

sealed class BottomSheetModel(
    open val title: String?,
    val contentType: BottomSheetContentType,
    val heightInPercent: Int = 95,
    open val onBottomSheetOpened: () -> Unit,
    open val onBottomSheetPopped: () -> Unit,
    open val onBottomSheetWillDismiss: (() -> Unit)? = null,
    open val onBottomSheetDismissed: () -> Unit,
    open val backgroundColor: Int?,
    val isNavigationBarVisible: Boolean,
) {
    /**
     * Each subclass returns a new Fragment set up for its content type.
     */
    abstract fun createFragment(): Fragment
}
