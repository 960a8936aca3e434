/*
 * Builds a camera bottom sheet request and emits it as a UI action, with open, pop and dismiss
 * callbacks taken from the handler. When a code is scanned, its content goes to localBridge, and a
 * close-sheet action is then emitted on the handler's coroutine scope.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.uistate.UiAction
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import kotlinx.coroutines.launch

internal class OpenCameraBottomSheetEmitter(
    private val handler: BottomSheetHandler,
    private val bridge: NativeJsBridge,
    private val contentType: BottomSheetContentType,
    private val localBridge: NativeJsBridge,
    private val content: String?,
    private val optionalValue: Int?
) {
    /**
     * This is a suspend call, so callers must run it inside a coroutine.
     */
    suspend fun emit() {
        val onOpened = handler.getDefaultBottomSheetOpenedHandler(bridge, contentType)
        // Popping reports the closure to localBridge, while dismissing reports it to bridge, so
        // the two ways of closing notify different bridges.
        val onPopped = handler.getBottomSheetClosedHandler(localBridge, contentType)
        val onDismissed = handler.getBottomSheetClosedHandler(bridge, contentType)
        handler.uiStateRepository.uiAction.emit(
            UiAction.OnOpenCameraBottomSheet(
                title = content,
                contentType = contentType,
                onBottomSheetOpened = onOpened,
                onBottomSheetPopped = onPopped,
                onBottomSheetDismissed = onDismissed,
                codeScannedCallback = { result -> onQrCodeCaptured(localBridge, handler, result) },
                backgroundColor = optionalValue
            )
        )
    }

    // Forwards the scanned content to the bridge, then closes the bottom sheet
    private fun onQrCodeCaptured(
        bridge: NativeJsBridge,
        handler: BottomSheetHandler,
        qrCodeContent: String
    ) {
        NativeJsBridge.setQrCodeContent(
            bridge = bridge.bridge,
            data = qrCodeContent
        )
        // The scan callback is not a suspend function, so the close action is launched in a new
        // coroutine on the handler's scope, after the content has been handed to the bridge.
        handler.coroutineScope.launch {
            handler.uiStateRepository.uiAction.emit(UiAction.OnCloseBottomSheet)
        }
    }
}
