package at.privatra.sdk.bluecodesdk.features.webview.rust

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Owns one native bridge per instance; when initialized as the main view, that bridge is also
 * registered with the shared event handler, which is then disposed with this model.
 */
internal class RustWebViewViewModel(
    private val eventHandler: BridgeEventHandler,
    private val bcWrapper: BCWrapper,
) : ViewModel() {
    private var isMainView = false
    private val bridge = NativeJsBridge(
        { context, event -> handleBridgeEvent(context, event) },
        { payload -> emitWebViewEvent(payload) },
    )
    /**
     * No replay and no buffer, so emit suspends until collectors take the payload, and payloads
     * sent while nothing collects are lost.
     */
    private val webViewEvents = MutableSharedFlow<String>()
    val onWebViewEvent: Flow<String> = webViewEvents

    val webViewCallback: RustWebViewCallback = object : RustWebViewCallback {
        override fun onWebViewEvent(payload: String) {
            // Forwards payloads from the page into the native bridge; replies come back through
            // emitWebViewEvent.
            NativeJsBridge.bridgeDidReceiveWebviewEvent(bridge.bridge, payload)
        }

        override fun loadMailto(url: String) {
        }

        override fun loadPhone(url: String) {
        }

        override fun loadExternalBrowser(url: String) {
        }

        override fun requestLocationPermission(success: () -> Unit, error: (BCUiError) -> Unit) {
        }

        override fun onClose() {
        }

        override fun onError(errorType: BCUiError) {
        }
    }

    val hasOfflineCards: Boolean?
        get() = bcWrapper.hasOfflineCards

    val isVasFullscreenEnabled: Boolean
        get() = bcWrapper.isVasFullscreenEnabled()

    val hasSuggestionsEnabled: Boolean
        get() = bcWrapper.hasSuggestionsEnabled

    /**
     * Only the main view registers its bridge with the handler, and onCleared disposes the handler
     * only in that case, so both checks must read the same flag.
     */
    fun initialize(isMainView: Boolean) {
        this.isMainView = isMainView
        if (isMainView) {
            eventHandler.initWithMainBridge(bridge)
        }
    }

    override fun onCleared() {
        // viewModelScope is already cancelled here, so the native bridge is disposed at once.
        NativeJsBridge.disposeBridge(bridge.bridge)
        if (isMainView) {
            eventHandler.dispose()
        }
        bridge.dispose()

        super.onCleared()
    }

    private fun handleBridgeEvent(context: NativeJsBridge, event: BridgeEvent) {
        // Handled in a coroutine so the bridge callback returns at once and work stops when the
        // scope is cancelled.
        viewModelScope.launch {
            eventHandler.handleEvent(context, event)
        }
    }

    private fun emitWebViewEvent(payload: String) {
        viewModelScope.launch {
            webViewEvents.emit(payload)
        }
    }
}
