/*
 * Answers a bridge request for amount modifiers. It asks the wrapper for JSON keyed by the event's
 * identifier and parses it into an AmountModifiersDto. It then replies on the local bridge with
 * either the wrapped DTO as JSON or a failure call.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.AmountModifiersDto
import at.privatra.sdk.bluecodesdk.rust.dtos.NativeJsBridgeArrayWrapperDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.fromJsonToClass
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class AmountHandler(private val wrapper: BCWrapper) : EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent,
    ): Boolean {
        // Any other event type is declined with false, and no bridge call is made.
        if (event !is BridgeEvent.RequestAmountModifiers) return false

        val identifier = event.payload.identifier
        val amountModifiersJson = wrapper.requestAmountModifiers(identifier)
        // A null JSON result from the wrapper and a parse that yields null both lead to the
        // failure branch below.
        val amountModifiersDto = amountModifiersJson?.fromJsonToClass(AmountModifiersDto::class.java, true)

        if (amountModifiersDto != null) {
            // The DTO is wrapped in NativeJsBridgeArrayWrapperDto before serialising, so the local
            // bridge receives the wrapper's JSON shape rather than the bare DTO.
            NativeJsBridge.setAmountModifiers(localContext.bridge, NativeJsBridgeArrayWrapperDto(amountModifiersDto).toJson())
        } else {
            NativeJsBridge.failedToFetchAmountModifiers(localContext.bridge)
        }

        return true
    }
}
