/*
 * Asks NativeJsBridge for the VAS host config, passing the bridge from the view model's main
 * bridge context.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

internal class RequestVasHostConfig(
    private val model: VasWebViewViewModel
) {
    suspend fun execute() {
        NativeJsBridge.requestVasHostConfig(model.bridgeEventHandler.mainBridge.bridge)
    }
}
