package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.business.uistate.UiAction

/**
 * Closes the VAS bottom sheet via the shared UI state.
 */
internal class CloseBottomSheet(private val model: VasWebViewViewModel) {
    suspend fun run() {
        // Suspends until the shared uiAction flow accepts the close action.
        model.uiStateRepository.uiAction.emit(UiAction.OnCloseBottomSheet)
    }
}
