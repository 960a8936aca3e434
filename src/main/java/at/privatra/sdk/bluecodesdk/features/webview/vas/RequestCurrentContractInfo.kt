/*
 * Asks NativeJsBridge for the current contract info, passing the bridge from the view model's main
 * bridge context.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

internal class RequestCurrentContractInfo(
    private val model: VasWebViewViewModel
) {
    suspend fun execute() {
        NativeJsBridge.requestCurrentContractInfo(model.bridgeEventHandler.mainBridge.bridge)
    }
}
