/*
 * Bottom sheet model for the CUSTOM content type, showing a RustWebViewFragment that is told to
 * load the CUSTOM web view resource. Apart from the shared title, callbacks and color, it holds no
 * data of its own.
 */
package at.privatra.sdk.bluecodesdk.business.models

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewFragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

internal class BottomSheetCustomModel(
    override val title: String?,
    override val onBottomSheetOpened: () -> Unit,
    override val onBottomSheetPopped: () -> Unit,
    override val onBottomSheetDismissed: () -> Unit,
    override val backgroundColor: Int?,
) : BottomSheetModel(
    title = title,
    contentType = BottomSheetContentType.CUSTOM,
    onBottomSheetOpened = onBottomSheetOpened,
    onBottomSheetPopped = onBottomSheetPopped,
    onBottomSheetDismissed = onBottomSheetDismissed,
    backgroundColor = backgroundColor,
    isNavigationBarVisible = true,
) {

    /**
     * Passes backgroundColor, which may be null, to loadUI but no params, unlike the NFC model.
     */
    override fun createFragment(): Fragment {
        val fragment = RustWebViewFragment.createInstance()
        fragment.loadUI(WebViewResourceType.CUSTOM, backgroundColor)
        return fragment
    }
}
