package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CardOverlayWorkflowDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.rust.extenstions.tryFromJsonToClass

/**
 * Parses a card-overlay workflow result JSON string and forwards it into the main bridge.
 */
internal class ApplyCardOverlayWorkflowResult(
    private val json: String,
    private val model: VasWebViewViewModel,
) {
    /**
     * Parse [json] as a [CardOverlayWorkflowDto] and serialise it back into the main bridge.
     */
    fun run() {
        // If parsing yields null the result is silently dropped and the bridge is not called; on
        // success the DTO is re-serialised, so only its mapped fields reach the bridge.
        json.tryFromJsonToClass(CardOverlayWorkflowDto::class.java)?.let {
            NativeJsBridge.setCardOverlayWorkflowResult(
                model.bridgeEventHandler.mainBridge.bridge,
                it.toJson(),
            )
        }
    }
}
