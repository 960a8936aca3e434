/*
 * Opens a bottom sheet for a given URL by sending an OpenBottomSheet event to the view model's
 * bridge event handler, with the main bridge as context and the model's bottom sheet background
 * color.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenBottomSheetDto
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

internal class OpenCustomUrlBottomSheet(
    private val model: VasWebViewViewModel,
    private val url: String
) {
    suspend fun execute() {
        // Unlike the request classes, which call NativeJsBridge directly, this goes through
        // handleEvent, so the handler decides how the sheet is shown.
        model.bridgeEventHandler.handleEvent(
            context = model.bridgeEventHandler.mainBridge,
            event = BridgeEvent.OpenBottomSheet(
                payload = OpenBottomSheetDto(
                    contentType = BottomSheetContentType.CUSTOM_URL,
                    backgroundHexColor = model.bottomSheetBackgroundColor,
                    url = url
                )
            )
        )
    }
}
