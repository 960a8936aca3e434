package at.privatra.sdk.bluecodesdk.features.webview.alipay

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable

/**
 * Public entry point. Instances come from createInstance.
 */
abstract class AlipayWebViewFragment : Fragment(), WebNavigable {

    /**
     * Loads the provided web page URL into the web view, along with the provided, optional parameters
     */
    abstract fun load(url: String, params: String? = null, headers: Map<String, String>? = null)

    companion object {
        /**
         * Creates a new instance of the [AlipayWebViewFragment]
         *
         * @param userAgent The user agent to be used by the program
         *
         * @return [AlipayWebViewFragment]
         */
        fun createInstance(userAgent: String?): AlipayWebViewFragment = AlipayWebViewFragmentImpl.createInstance(userAgent)
    }
}
