/*
 * Exposes onboarding as a public fragment whose implementation is hidden behind createInstance;
 * callers load a URL with optional parameters and may toggle the progress bar flag.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import androidx.fragment.app.Fragment

import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable

abstract class OnboardingWebViewFragment : Fragment(), WebNavigable {
    var isProgressBarEnabled: Boolean = true

    abstract fun load(url: String, paramsList: Map<String, String>? = null)

    companion object {
        fun createInstance(): OnboardingWebViewFragment = OnboardingWebViewFragmentImpl.createInstance()
    }
}
