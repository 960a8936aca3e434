/*
 * Abstract fragment that hosts the web view. Callers get an instance from createInstance, which
 * hides the implementation, then request a resource with loadUI and push payloads to the page with
 * notifyWebView.
 */
package at.privatra.sdk.bluecodesdk.features.webview.rust

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

internal abstract class RustWebViewFragment : Fragment(), WebNavigable {

    companion object {
        fun createInstance(
            isMainView: Boolean = false
        ): RustWebViewFragment = RustWebViewFragmentImpl.createInstance(isMainView)
    }

    abstract fun loadUI(
        resource: WebViewResourceType,
        backgroundColor: Int?,
        params: String? = null
    )
    abstract fun notifyWebView(payload: String)
}
