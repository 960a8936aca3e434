/*
 * Holds the PIN bytes and the state callback for a single reset; one of the nested states is a
 * server error that carries the token engine's exception.
 */
package at.privatra.sdk.ui.features.privatra

import at.privatra.sdk.token.BCTokenException

/**
 * A progress request that resets the SDK: the progress service verifies [pin] with the token
 * engine and then resets it. [completion] hears each state with this request and answers whether
 * the request goes on; a finished reset is reported by the token engine's reset callback.
 */
internal class ResetSdkRequest(
    val pin: ByteArray,
    val completion: (Request, ResetSdkRequest) -> Boolean
) {
    /**
     * Sealed, so a when over the states needs no else branch.
     */
    sealed class Request {
        object InProgress : Request()
        object WrongPin : Request()
        class ServerError(val error: BCTokenException) : Request()
    }
}
