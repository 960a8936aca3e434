/*
 * Drives the VAS web view child fragment from the view model's URL flow: a non-null URL is loaded,
 * and null unloads the page.
 */
package at.privatra.sdk.bluecodesdk.features.main

import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.features.webview.vas.VasWebViewFragment

import kotlinx.coroutines.flow.FlowCollector

internal class VasUrlObserver(private val fragment: MainFragment) {

    suspend fun observe() {
        fragment.viewModel.vasUrl.collect(VasUrlLoader(fragment))
    }

    private class VasUrlLoader(private val fragment: MainFragment) : FlowCollector<String?> {
        override suspend fun emit(value: String?) {
            // The fragment is looked up on every emission, so each value reaches whatever fragment
            // currently sits in vasWebView; the cast throws if none does.
            val vasWebViewFragment =
                fragment.childFragmentManager.findFragmentById(R.id.vasWebView) as VasWebViewFragment
            // Only null leads to unloading; an empty string is still passed to load.
            if (value != null) {
                vasWebViewFragment.load(value)
            } else {
                vasWebViewFragment.unload()
            }
        }
    }
}
