package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

/**
 * Sets the VAS WebView into or out of fullscreen mode.
 */
internal class SetVasFullscreenAction(
    private val viewModel: VasWebViewViewModel,
    private val fullscreen: Boolean
) {

    /**
     * Runs the fullscreen action.
     */
    suspend operator fun invoke() {
        // The flag is passed as given, so the same action both enters and leaves fullscreen.
        NativeJsBridge.setVasFullscreen(viewModel.bridgeEventHandler.mainBridge.bridge, fullscreen)
    }
}
