/*
 * Describes a settings bottom sheet. It forwards the title, callbacks and background color to
 * BottomSheetModel, with the SETTINGS content type and a visible navigation bar. Its content is a
 * RustWebViewFragment that loads the SETTINGS web resource.
 */
package at.privatra.sdk.bluecodesdk.business.models

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewFragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

internal class BottomSheetSettingsModel(
    override val title: String?,
    val params: String?,
    override val onBottomSheetOpened: () -> Unit,
    override val onBottomSheetPopped: () -> Unit,
    override val onBottomSheetWillDismiss: (() -> Unit)?,
    override val onBottomSheetDismissed: () -> Unit,
    override val backgroundColor: Int?
) : BottomSheetModel(
    title = title,
    contentType = BottomSheetContentType.SETTINGS,
    onBottomSheetOpened = onBottomSheetOpened,
    onBottomSheetPopped = onBottomSheetPopped,
    onBottomSheetWillDismiss = onBottomSheetWillDismiss,
    onBottomSheetDismissed = onBottomSheetDismissed,
    backgroundColor = backgroundColor,
    isNavigationBarVisible = true,
) {
    override fun createFragment(): Fragment {
        // Each call returns a fresh fragment. The backgroundColor given to the base class also
        // goes to loadUI, together with the optional params string, which may be null.
        return RustWebViewFragment.createInstance()
            .also { it.loadUI(WebViewResourceType.SETTINGS, backgroundColor, params) }
    }
}
