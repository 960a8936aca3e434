/*
 * Sends an OpenBottomSheet event for a given URL to the view model's bridge event handler, with
 * the main bridge as context and the model's bottom sheet background color.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenBottomSheetDto
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

internal class OpenCustomUrlBottomSheetAgain(
    private val model: VasWebViewViewModel,
    private val url: String
) {
    suspend fun execute() {
        // The payload is the same one OpenCustomUrlBottomSheet builds: content type CUSTOM_URL,
        // the model's color and the given url, sent through handleEvent.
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
