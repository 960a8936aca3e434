/*
 * Bottom sheet model for the NFC content type, showing a RustWebViewFragment that loads the NFC
 * web view resource with optional params. It also passes its optional will-dismiss callback on to
 * the base class, which the Alipay, camera, custom and custom URL models leave at null.
 */
package at.privatra.sdk.bluecodesdk.business.models

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewFragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

internal class BottomSheetNfcModel(
    override val title: String?,
    val params: String?,
    override val onBottomSheetOpened: () -> Unit,
    override val onBottomSheetPopped: () -> Unit,
    override val onBottomSheetWillDismiss: (() -> Unit)?,
    override val onBottomSheetDismissed: () -> Unit,
    override val backgroundColor: Int?,
) : BottomSheetModel(
    title = title,
    contentType = BottomSheetContentType.NFC,
    onBottomSheetOpened = onBottomSheetOpened,
    onBottomSheetPopped = onBottomSheetPopped,
    onBottomSheetWillDismiss = onBottomSheetWillDismiss,
    onBottomSheetDismissed = onBottomSheetDismissed,
    backgroundColor = backgroundColor,
    isNavigationBarVisible = true,
) {

    /**
     * params, which may be null, goes to loadUI after the resource type and background color.
     */
    override fun createFragment(): Fragment {
        val fragment = RustWebViewFragment.createInstance()
        fragment.loadUI(WebViewResourceType.NFC, backgroundColor, params)
        return fragment
    }
}
