package at.privatra.sdk.bluecodesdk.business.bottomsheet

import at.privatra.sdk.bluecodesdk.business.models.BottomSheetModel

/**
 * Keeps bottom sheets as a stack, where only the top model is visible.
 */
internal interface BottomSheetRepository {
    /**
     * Gets the top [BottomSheetModel] of the stack if
     * any [BottomSheetModel] available.
     */
    fun getModel(): BottomSheetModel?

    /**
     * Push a new [BottomSheetModel] on top of the current
     * [BottomSheetModel] and notify it that it was opened.
     */
    fun pushBottomSheet(model: BottomSheetModel)

    /**
     * Pop the current [BottomSheetModel] after notifying it
     * that it is being popped.
     */
    fun popBottomSheet()

    /**
     * Clean up all [BottomSheetModel] from the stack and call [onBottomSheetDismissed] on each.
     */
    fun clearBottomSheets()

    /**
     * Tells every stacked model that dismissal is about to happen, without removing any of them.
     */
    fun onWillDismiss()
}
