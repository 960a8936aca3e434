/*
 * Maps web-view bridge events onto UI state. Mount, show, hide and unmount toggle the vasMounted
 * and vasIsVisible flags, and most other events forward their payload into repository flows or
 * state values. A URL request is answered by sending the page URL back over the main bridge. Each
 * listed event returns true; anything else returns false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.models.WebPageTypeVas
import at.privatra.sdk.bluecodesdk.business.token.WebRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.SetVasUrlDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class VasWebViewHandler(
    private val uiStateRepository: UiStateRepository,
    private val webRepository: WebRepository
) :
    EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean = when (event) {
        is BridgeEvent.MountVasWebView -> {
            // Mounting also makes the view visible at once, so no separate show event is needed
            // after a mount.
            uiStateRepository.vasMounted.value = true
            uiStateRepository.vasIsVisible.value = true
            true
        }

        is BridgeEvent.ShowVasWebView -> {
            // Only a mounted web view can be made visible
            if (uiStateRepository.vasMounted.value) {
                uiStateRepository.vasIsVisible.value = true
            }
            true
        }

        is BridgeEvent.HideVasWebView -> {
            // Hiding leaves vasMounted true, so a later show event makes the view visible again
            // without remounting.
            uiStateRepository.vasIsVisible.value = false
            true
        }

        is BridgeEvent.UnmountVasWebView -> {
            // Visibility is cleared together with mounting, so the view is never left visible
            // while unmounted. After this, show events have no effect until the next mount.
            uiStateRepository.vasIsVisible.value = false
            uiStateRepository.vasMounted.value = false
            true
        }

        is BridgeEvent.SetVasFullscreen -> {
            // The payload is emitted on a flow rather than stored in a value, so handle may
            // suspend here until the flow accepts it.
            uiStateRepository.setVasFullscreen.emit(event.payload)
            true
        }

        is BridgeEvent.SetVasDragHandlerHeight -> {
            uiStateRepository.vasDragHandlerHeight.value = (event.height)
            true
        }

        is BridgeEvent.SetVasDeepLink -> {
            uiStateRepository.vasDeepLinkTrigger.emit(event.payload)
            true
        }

        is BridgeEvent.SetVasMerchant -> {
            uiStateRepository.vasMerchantTrigger.emit(event.payload)
            true
        }

        is BridgeEvent.SetCurrentContractInfo -> {
            uiStateRepository.vasUpdateContractInfoTrigger.emit(event.payload)
            true
        }

        is BridgeEvent.SetVasHostConfig -> {
            uiStateRepository.vasUpdateVasHostConfigTrigger.emit(event.payload)
            true
        }

        is BridgeEvent.RequestVasUrl -> {
            // The URL is looked up for the VAS page type, wrapped in a SetVasUrlDto, serialized to
            // JSON and sent on mainContext, not localContext.
            val url = webRepository.getUrl(WebPageTypeVas)
            NativeJsBridge.setVasUrl(mainContext.bridge, data = SetVasUrlDto(url).toJson())
            true
        }

        else -> false
    }
}
