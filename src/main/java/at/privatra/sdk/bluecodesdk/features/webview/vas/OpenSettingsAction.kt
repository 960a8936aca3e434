package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

/**
 * Opens the settings. Sends a close bottom sheet event first, then asks the bridge to open settings.
 */
internal class OpenSettingsAction(private val viewModel: VasWebViewViewModel) {

    /**
     * Runs the open settings action.
     */
    suspend operator fun invoke() {
        // The bottom sheet close is awaited before the settings request, so settings never open
        // while the sheet is still showing over it.
        viewModel.bridgeEventHandler.handleEvent(viewModel.bridgeEventHandler.mainBridge, BridgeEvent.CloseBottomSheet)
        NativeJsBridge.requestOpenSettings(viewModel.bridgeEventHandler.mainBridge.bridge)
    }
}
