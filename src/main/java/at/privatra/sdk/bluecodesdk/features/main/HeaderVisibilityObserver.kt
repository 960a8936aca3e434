/*
 * Mirrors the view model's header visibility flag onto the header container, with one visibility
 * change for each emitted Boolean.
 */
package at.privatra.sdk.bluecodesdk.features.main

import at.privatra.sdk.bluecodesdk.presentation.extensions.toVisibility

import kotlinx.coroutines.flow.FlowCollector

internal class HeaderVisibilityObserver(private val fragment: MainFragment) {

    /**
     * Suspends while collecting, so the caller has to run it in a coroutine of its own.
     */
    suspend fun observe() {
        fragment.viewModel.headerVisible.collect(HeaderVisibilityUpdater(fragment))
    }

    private class HeaderVisibilityUpdater(private val fragment: MainFragment) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            fragment.binding.headerContainer.visibility = value.toVisibility()
        }
    }
}
