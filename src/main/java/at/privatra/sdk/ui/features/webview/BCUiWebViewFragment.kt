/*
 * Public entry point for the web view screen: callers get an instance from createInstance, which
 * returns the internal implementation, then call load with a URL and may turn the progress bar
 * off.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable

/**
 * **WebView**
 */
public abstract class BCUiWebViewFragment : BCUiBaseFragment(), WebNavigable {

    public abstract fun load(url: String)

    /**
     * Allows to show/hide the progress bar.
     */
    public var isProgressBarEnabled = true

    public companion object {

        public fun createInstance(): BCUiWebViewFragment = BCUiWebViewFragmentImpl.createInstance()
    }
}
