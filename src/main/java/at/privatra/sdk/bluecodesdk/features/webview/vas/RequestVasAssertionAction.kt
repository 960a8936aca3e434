package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.features.webview.vas.dto.VasAssertionRequestDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToClass

/**
 * Parses the JSON request, requests a VAS assertion via BCWrapper and emits the result on sendVasAssertionResult.
 */
internal class RequestVasAssertionAction(
    private val json: String,
    private val viewModel: VasWebViewViewModel
) {

    /**
     * Runs the assertion request.
     */
    suspend operator fun invoke() {
        // A parse failure here throws out of invoke, so neither the assertion request nor the emit
        // happens.
        val request = json.fromJsonToClass(VasAssertionRequestDto::class.java)
        val result = viewModel.bcWrapper.requestVasAssertion(request)
        // Emit suspends until collectors take the result, so invoke finishes only after delivery.
        viewModel.sendVasAssertionResult.emit(result)
    }
}
