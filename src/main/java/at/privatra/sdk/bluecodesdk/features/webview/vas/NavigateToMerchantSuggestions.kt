/*
 * Asks NativeJsBridge to open merchant suggestions, passing the bridge from the view model's main
 * bridge context.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

internal class NavigateToMerchantSuggestions(
    private val model: VasWebViewViewModel
) {
    suspend fun execute() {
        NativeJsBridge.navigateToMerchantSuggestions(model.bridgeEventHandler.mainBridge.bridge)
    }
}
