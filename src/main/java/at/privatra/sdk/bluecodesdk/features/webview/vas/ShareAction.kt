package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.ShareRequest

/**
 * Emits a share request with the given content on the navigation request flow.
 */
internal class ShareAction(
    private val viewModel: VasWebViewViewModel,
    private val content: String
) {

    /**
     * Runs the share action.
     */
    suspend operator fun invoke() {
        // Emit suspends until the navigation collector accepts the request; content is forwarded
        // unchanged.
        viewModel.navRequest.emit(ShareRequest(content))
    }
}
