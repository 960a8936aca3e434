/*
 * Turns message requests into dialog operations on currentFragment's child fragment manager,
 * whether they arrive directly or are collected from a ViewRequest. One dialog is tracked under
 * the tag message_dialog_fragment, and a new DialogRequest dismisses the previous one first. With
 * a null currentFragment, nothing is shown or dismissed.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.message

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import at.privatra.sdk.bluecodesdk.presentation.views.MessageDialog
import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequest

import timber.log.Timber

class MessageServiceImpl(
    private val currentFragment: Fragment? = null,
) : MessageService {

    override suspend fun subscribeMessageRequests(viewRequest: ViewRequest<MessageRequest>) {
        // Suspends for as long as collection runs; each request is logged and executed in arrival
        // order.
        viewRequest.notifications.collect { request ->
            handleRequest(request)
        }
    }

    private fun handleRequest(request: MessageRequest) {
        Timber.d("Message request $request was received")
        executeMessageRequest(request)
    }

    override fun executeMessageRequest(messageRequest: MessageRequest) {
        when (messageRequest) {
            is DialogRequest -> {
                currentFragment?.childFragmentManager?.findFragmentByTag("message_dialog_fragment")?.let {
                    (it as? DialogFragment)?.dismiss()
                }

                val dialog = MessageDialog.createInstance(messageRequest.model)
                // Back presses and outside taps cannot close it; only an action or a
                // DismissRequest can.
                dialog.isCancelable = false
                // showNow commits synchronously, so a following request finds this dialog by its
                // tag at once.
                currentFragment?.childFragmentManager?.let { dialog.showNow(it, "message_dialog_fragment") }
            }
            is DismissRequest -> {
                val dialogFragment =
                    currentFragment?.childFragmentManager?.findFragmentByTag("message_dialog_fragment")
                        ?.let { it as? DialogFragment }
                dialogFragment?.dismiss()
            }
        }
    }

    companion object
}
