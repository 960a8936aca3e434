package at.privatra.sdk.bluecodesdk.business.bottomsheet

import at.privatra.sdk.bluecodesdk.business.models.BottomSheetModel

import java.util.EmptyStackException
import java.util.Stack

/**
 * The Stack is not guarded by any lock here, so callers share it without synchronization.
 */
internal class BottomSheetRepositoryImpl() : BottomSheetRepository {
    private val sheets = Stack<BottomSheetModel>()

    /**
     * Gets the top [BottomSheetModel] of the stack if
     * any [BottomSheetModel] available
     */
    override fun getModel(): BottomSheetModel? {
        return when (sheets.isEmpty()) {
            true -> null
            else -> sheets.peek()
        }
    }

    /**
     * Push a new [BottomSheetModel] on top of the current
     * [BottomSheetModel] and notify it that it was opened.
     */
    override fun pushBottomSheet(model: BottomSheetModel) {
        sheets.push(model)
        model.onBottomSheetOpened()
    }

    /**
     * Pop the current [BottomSheetModel] after notifying it
     * that it is being popped.
     */
    override fun popBottomSheet() {
        // Notifies before removing, so the callback still sees itself as the top sheet.
        val lastModel = getModel()
        lastModel?.onBottomSheetPopped?.invoke()
        // Popping an empty stack is a no-op: the exception is swallowed and no callback runs.
        try {
            sheets.pop()
        } catch (e: EmptyStackException) {
            // Nothing to pop
        }
    }

    /**
     * Clean up all [BottomSheetModel] from the stack and call [onBottomSheetDismissed] on each.
     */
    override fun clearBottomSheets() {
        // Walks from top to bottom, so the most recently pushed sheet is dismissed first.
        sheets.asReversed().forEach {
            it?.onBottomSheetDismissed?.invoke()
        }
        // The list is cleared only after every callback ran; a callback that throws leaves the
        // stack intact.
        sheets.clear()
    }

    override fun onWillDismiss() {
        // Uses the same top-to-bottom order as clearBottomSheets, but keeps the stack unchanged.
        sheets.asReversed().forEach {
            it?.onBottomSheetWillDismiss?.invoke()
        }
    }
}
