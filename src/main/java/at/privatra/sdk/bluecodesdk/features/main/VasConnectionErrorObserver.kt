/*
 * Forwards each vasConnectionError event to the VAS web view child fragment, which then shows its
 * connection error.
 */
package at.privatra.sdk.bluecodesdk.features.main

import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.features.webview.vas.VasWebViewFragment

import kotlinx.coroutines.flow.FlowCollector

internal class VasConnectionErrorObserver(private val fragment: MainFragment) {

    suspend fun observe() {
        fragment.viewModel.vasConnectionError
            .collect(VasConnectionErrorHandler(fragment))
    }

    /**
     * The emitted Unit carries no data; only the arrival of an event matters.
     */
    private class VasConnectionErrorHandler(private val fragment: MainFragment) : FlowCollector<Unit> {
        /**
         * The non-null cast throws if the vasWebView slot is empty or holds some other fragment
         * type.
         */
        override suspend fun emit(value: Unit) {
            (fragment.childFragmentManager.findFragmentById(R.id.vasWebView) as VasWebViewFragment).showConnectionError()
        }
    }
}
