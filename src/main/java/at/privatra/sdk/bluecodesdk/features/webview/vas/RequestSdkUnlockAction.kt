package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

/**
 * Forwards an SDK unlock request from VAS to the bridge.
 */
internal class RequestSdkUnlockAction(private val viewModel: VasWebViewViewModel) {

    /**
     * Runs unlock forwarding.
     */
    suspend operator fun invoke() {
        // Goes through the main bridge rather than any VAS bridge, so the unlock request is
        // handled outside the VAS page.
        NativeJsBridge.requestSdkUnlockFromVas(viewModel.bridgeEventHandler.mainBridge.bridge)
    }
}
