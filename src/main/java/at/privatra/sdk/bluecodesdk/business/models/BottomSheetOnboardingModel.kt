/*
 * Describes an onboarding bottom sheet. It passes the title, lifecycle callbacks and background
 * color up to BottomSheetModel, with the ONBOARDING content type and a visible navigation bar. Its
 * content is an OnboardingWebViewFragment told to load the given url with the optional parameter
 * map.
 */
package at.privatra.sdk.bluecodesdk.business.models

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.webview.onboarding.OnboardingWebViewFragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

internal class BottomSheetOnboardingModel(
    override val title: String?,
    val url: String,
    override val onBottomSheetOpened: () -> Unit,
    override val onBottomSheetPopped: () -> Unit,
    override val onBottomSheetWillDismiss: (() -> Unit)?,
    override val onBottomSheetDismissed: () -> Unit,
    override val backgroundColor: Int?,
    val paramsList: Map<String, String>? = null,
) : BottomSheetModel(
    title = title,
    contentType = BottomSheetContentType.ONBOARDING,
    onBottomSheetOpened = onBottomSheetOpened,
    onBottomSheetPopped = onBottomSheetPopped,
    onBottomSheetWillDismiss = onBottomSheetWillDismiss,
    onBottomSheetDismissed = onBottomSheetDismissed,
    backgroundColor = backgroundColor,
    isNavigationBarVisible = true,
) {

    override fun createFragment(): Fragment {
        // Every call builds a new fragment, so no two sheets share one. paramsList may be null and
        // is handed to load unchanged.
        return OnboardingWebViewFragment.createInstance().also {
            it.load(url, paramsList)
        }
    }
}
