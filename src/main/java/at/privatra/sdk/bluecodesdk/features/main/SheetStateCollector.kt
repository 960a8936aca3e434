/*
 * Maps each emitted Boolean onto the fragment's bottom sheet. True expands it at once, and false
 * collapses it after a 250 ms pause.
 */
package at.privatra.sdk.bluecodesdk.features.main

import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class SheetStateCollector(
    private val fragment: MainFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        setSheetState(value)
    }

    private suspend fun setSheetState(expanded: Boolean) {
        // With no bottom sheet behavior, the value is ignored and no delay runs.
        fragment.bottomSheetBehavior?.let {
            if (expanded) {
                it.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                // Collapse only after a short delay
                delay(250)
                it.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }
}
