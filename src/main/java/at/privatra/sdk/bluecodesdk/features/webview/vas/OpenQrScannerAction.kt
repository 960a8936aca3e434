package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge

/**
 * Opens the QR scanner. Sends a close bottom sheet event first, then asks the bridge to open the scanner.
 */
internal class OpenQrScannerAction(private val viewModel: VasWebViewViewModel) {

    /**
     * Runs the open QR scanner action.
     */
    suspend operator fun invoke() {
        // The bottom sheet close is awaited before the scanner request, so the scanner never opens
        // while the sheet is still showing over it.
        viewModel.bridgeEventHandler.handleEvent(viewModel.bridgeEventHandler.mainBridge, BridgeEvent.CloseBottomSheet)
        NativeJsBridge.requestOpenQrcodeScanner(viewModel.bridgeEventHandler.mainBridge.bridge)
    }
}
