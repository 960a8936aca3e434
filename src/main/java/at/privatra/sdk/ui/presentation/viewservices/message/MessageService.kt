/*
 * Declares the screen-bound message service: one request runs through executeMessageRequest, or a
 * view model's whole stream is followed through subscribeMessageRequests. The service is itself a
 * Disposable.
 */
package at.privatra.sdk.ui.presentation.viewservices.message

import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest

import io.reactivex.disposables.Disposable

/**
 * Shows and dismisses the message dialogs a view model requests.
 */
internal interface MessageService : Disposable {
    fun executeMessageRequest(messageRequest: MessageRequest)

    fun subscribeMessageRequests(viewRequest: ViewRequest<MessageRequest>)
}
