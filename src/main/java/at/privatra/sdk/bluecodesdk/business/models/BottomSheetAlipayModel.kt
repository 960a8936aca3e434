/*
 * Bottom sheet model that builds an AlipayWebViewFragment when asked for content and loads the
 * stored URL, params and headers into it. It fixes the content type to ALIPAY_PLUS and shows the
 * navigation bar, while title, color and callbacks come from BottomSheetModelFactory.
 */
package at.privatra.sdk.bluecodesdk.business.models

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.alipay.AlipayWebViewFragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

internal class BottomSheetAlipayModel(
    override val title: String?,
    val url: String,
    override val onBottomSheetOpened: () -> Unit,
    override val onBottomSheetPopped: () -> Unit,
    override val onBottomSheetDismissed: () -> Unit,
    override val backgroundColor: Int?,
    val params: String?,
    val headers: Map<String, String>?,
    val userAgent: String?,
) : BottomSheetModel(
    title = title,
    contentType = BottomSheetContentType.ALIPAY_PLUS,
    onBottomSheetOpened = onBottomSheetOpened,
    onBottomSheetPopped = onBottomSheetPopped,
    onBottomSheetDismissed = onBottomSheetDismissed,
    backgroundColor = backgroundColor,
    isNavigationBarVisible = true,
) {

    /**
     * Calls load on the new fragment before returning it, and builds the fragment with the user
     * agent given at creation.
     */
    override fun createFragment(): Fragment {
        val fragment = AlipayWebViewFragment.createInstance(userAgent)
        fragment.load(url, params, headers)
        return fragment
    }
}
