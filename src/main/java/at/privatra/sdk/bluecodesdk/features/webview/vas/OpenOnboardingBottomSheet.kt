/*
 * Opens the onboarding bottom sheet by sending an OpenBottomSheet event to the view model's bridge
 * event handler, with the main bridge as context.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenBottomSheetDto
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType

internal class OpenOnboardingBottomSheet(
    private val model: VasWebViewViewModel
) {
    suspend fun execute() {
        // No url is given here, unlike the custom URL variants; the ONBOARDING content type and
        // the model's background color make up the payload.
        model.bridgeEventHandler.handleEvent(
            context = model.bridgeEventHandler.mainBridge,
            event = BridgeEvent.OpenBottomSheet(
                payload = OpenBottomSheetDto(
                    contentType = BottomSheetContentType.ONBOARDING,
                    backgroundHexColor = model.bottomSheetBackgroundColor
                )
            )
        )
    }
}
