/*
 * Answers the bridge's three merchant-suggestion requests by calling BCWrapper and pushing the
 * JSON-serialized result back through NativeJsBridge to the local context's bridge. For each
 * request, handle matches the event type, makes one wrapper call, sends one reply and returns
 * true. Any other event returns false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.content.Context
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.toBCDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class MerchantSuggestionHandler(
    val context: Context,
    val wrapper: BCWrapper,
) : EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent,
    ): Boolean {
        when (event) {
            is BridgeEvent.RequestRemoteMerchantSuggestions -> {
                val remoteSuggestions = wrapper.requestMerchantSuggestions()

                // A null result from the wrapper gets its own failure call instead of an empty
                // JSON payload, so the bridge can tell a failed fetch from an empty list.
                if (remoteSuggestions == null) {
                    NativeJsBridge.failedToFetchRemoteMerchantSuggestions(localContext.bridge)
                } else {
                    NativeJsBridge.setRemoteMerchantSuggestions(localContext.bridge, remoteSuggestions.toJson())
                }
                return true
            }

            is BridgeEvent.RequestMerchantSuggestionBanners -> {
                val banners = wrapper.requestMerchantSuggestionBanners()

                NativeJsBridge.setMerchantSuggestionBanners(localContext.bridge, banners.toDto().toJson())

                return true
            }

            is BridgeEvent.RequestRemoteAiMerchantSuggestions -> {
                // The event payload is converted into the wrapper's search input. Each returned
                // item in data is mapped back to a bridge DTO before the list is serialized.
                val searchText = event.payload.toBCDto()
                val aiMerchantSuggestions = wrapper.requestAiMerchantSuggestions(searchText)
                NativeJsBridge.setRemoteAiMerchantSuggestions(
                    localContext.bridge,
                    aiMerchantSuggestions.data.map { it.toDto() }.toJson()
                )
                return true
            }

            else -> {}
        }

        // Reached only for event types not matched above.
        return false
    }
}
