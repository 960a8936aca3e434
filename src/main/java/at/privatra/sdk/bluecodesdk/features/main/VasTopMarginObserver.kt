/*
 * Turns each emitted VAS top margin into a bottom sheet peek height. It waits for the fragment
 * view's measured height, subtracts the margin, and sets the result as peekHeight. It then asks
 * the fragment to update the VAS height for its current state.
 */
package at.privatra.sdk.bluecodesdk.features.main

import at.privatra.sdk.bluecodesdk.presentation.extensions.height

import kotlinx.coroutines.flow.FlowCollector

internal class VasTopMarginObserver(private val fragment: MainFragment) {

    suspend fun observe() {
        fragment.viewModel.vasTopMargin.collect(VasHeightUpdater(fragment))
    }

    private class VasHeightUpdater(private val fragment: MainFragment) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            applyVasHeight(value)
        }

        private fun applyVasHeight(topInset: Int) {
            // If the fragment has no view, the value is dropped and nothing else runs.
            fragment.view?.height { measuredHeight ->
                applyPeekHeight(topInset, measuredHeight)
            }
        }

        // The bottom sheet peeks over everything below the top margin.
        private fun applyPeekHeight(topInset: Int, measuredHeight: Int) {
            // For example, a measured height of 1800 with an inset of 200 gives a peek height of
            // 1600; a null behavior skips this assignment.
            fragment.bottomSheetBehavior?.peekHeight = measuredHeight - topInset
            // This still runs when bottomSheetBehavior is null.
            fragment.updateVasHeightByState()
        }
    }
}
