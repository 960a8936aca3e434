/*
 * Defines the UI commands the presentation layer reacts to: opening a generic or camera bottom
 * sheet, forwarding a permission request, or closing the sheet. Each bottom sheet action carries
 * callbacks for the sheet's lifecycle events.
 */
package at.privatra.sdk.bluecodesdk.business.uistate

import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

sealed class UiAction {
    /**
     * Only onBottomSheetWillDismiss and the trailing URL, parameter, color, header and user agent
     * fields are optional; the other callbacks must always be supplied.
     */
    class OnOpenBottomSheet(
        val title: String?,
        val contentType: BottomSheetContentType,
        val onBottomSheetOpened: () -> Unit,
        val onBottomSheetPopped: () -> Unit,
        val onBottomSheetWillDismiss: (() -> Unit)? = null,
        val onBottomSheetDismissed: () -> Unit,
        val customUrl: String? = null,
        val params: String? = null,
        val backgroundColor: Int? = null,
        val headers: Map<String, String>? = null,
        val userAgent: String? = null,
    ) : UiAction()

    /**
     * Camera variant passes each scanned code string to codeScannedCallback.
     */
    class OnOpenCameraBottomSheet(
        val title: String?,
        val contentType: BottomSheetContentType,
        val onBottomSheetOpened: () -> Unit,
        val onBottomSheetPopped: () -> Unit,
        val onBottomSheetDismissed: () -> Unit,
        val codeScannedCallback: (String) -> Unit,
        val backgroundColor: Int? = null,
    ) : UiAction()

    class OnPermissionRequest(val request: PermissionRequest) : UiAction()
    /**
     * A single shared instance, since closing needs no data.
     */
    object OnCloseBottomSheet : UiAction()
}
