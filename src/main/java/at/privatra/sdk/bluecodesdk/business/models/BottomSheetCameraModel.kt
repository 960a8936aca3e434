/*
 * Bottom sheet model for the CAMERA content type, whose fragment is a BCUiScanFragment that is
 * given the scan callback. It is the one model here that hides the navigation bar.
 */
package at.privatra.sdk.bluecodesdk.business.models

import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanFragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

internal class BottomSheetCameraModel(
    override val title: String?,
    val codeScannedCallback: (codeString: String) -> Unit,
    override val onBottomSheetOpened: () -> Unit,
    override val onBottomSheetPopped: () -> Unit,
    override val onBottomSheetDismissed: () -> Unit,
    override val backgroundColor: Int?,
) : BottomSheetModel(
    title = title,
    contentType = BottomSheetContentType.CAMERA,
    onBottomSheetOpened = onBottomSheetOpened,
    onBottomSheetPopped = onBottomSheetPopped,
    onBottomSheetDismissed = onBottomSheetDismissed,
    backgroundColor = backgroundColor,
    isNavigationBarVisible = false,
) {

    /**
     * Each call builds a new fragment, and the same codeScannedCallback is handed to every
     * fragment this model creates.
     */
    override fun createFragment(): Fragment = BCUiScanFragment.createInstance(codeScannedCallback)
}
