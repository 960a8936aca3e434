/*
 * Accepts message requests directly, or suspends while collecting them from a ViewRequest.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.message

import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequest

interface MessageService {
    fun executeMessageRequest(messageRequest: MessageRequest)

    suspend fun subscribeMessageRequests(viewRequest: ViewRequest<MessageRequest>)
}
