/*
 * Mirrors the view model's VAS visibility flag onto the VAS container, with one visibility change
 * for each emitted Boolean.
 */
package at.privatra.sdk.bluecodesdk.features.main

import at.privatra.sdk.bluecodesdk.presentation.extensions.toVisibility

import kotlinx.coroutines.flow.FlowCollector

internal class VasVisibilityObserver(private val fragment: MainFragment) {

    suspend fun observe() {
        // Suspends while collecting, so it needs a coroutine of its own.
        fragment.viewModel.vasVisible.collect(VasVisibilityUpdater(fragment))
    }

    private class VasVisibilityUpdater(private val fragment: MainFragment) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            fragment.binding.vasContainer.visibility = value.toVisibility()
        }
    }
}
