/*
 * Collects the view model's footer top margin and writes each emitted value into the footer
 * container's ConstraintLayout top margin.
 */
package at.privatra.sdk.bluecodesdk.features.main

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.coroutines.flow.FlowCollector

internal class FooterTopMarginObserver(private val fragment: MainFragment) {

    suspend fun observe() {
        // Suspends while the flow is being collected, so it needs its own coroutine.
        fragment.viewModel.footerTopMargin.collect(FooterTopMarginUpdater(fragment))
    }

    private class FooterTopMarginUpdater(private val fragment: MainFragment) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            fragment.binding.footerContainer.layoutParams.let {
                // The cast throws unless the footer container's parent is a ConstraintLayout;
                // after it, Kotlin smart-casts it so topMargin is reachable.
                it as ConstraintLayout.LayoutParams
                it.topMargin = value
                // Assigning layoutParams back makes the view request a new layout, so the changed
                // margin takes effect.
                fragment.binding.footerContainer.layoutParams = it
            }
        }
    }
}
