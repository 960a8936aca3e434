/*
 * Bottom sheet model for the CUSTOM_URL content type that opens a URL given by the caller, with
 * optional params, in a VasWebViewFragment and shows the navigation bar.
 */
package at.privatra.sdk.bluecodesdk.business.models

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.vas.VasWebViewFragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

internal class BottomSheetCustomUrlModel(
    override val title: String?,
    val customUrl: String,
    override val onBottomSheetOpened: () -> Unit,
    override val onBottomSheetPopped: () -> Unit,
    override val onBottomSheetDismissed: () -> Unit,
    override val backgroundColor: Int?,
    val params: String?,
) : BottomSheetModel(
    title = title,
    contentType = BottomSheetContentType.CUSTOM_URL,
    onBottomSheetOpened = onBottomSheetOpened,
    onBottomSheetPopped = onBottomSheetPopped,
    onBottomSheetDismissed = onBottomSheetDismissed,
    backgroundColor = backgroundColor,
    isNavigationBarVisible = true,
) {

    /**
     * Creates the fragment with a null first argument and true, then hands customUrl and params to
     * load before returning it.
     */
    override fun createFragment(): Fragment {
        val fragment = VasWebViewFragment.createInstance(null, true)
        fragment.load(customUrl, params)
        return fragment
    }
}
