package at.privatra.sdk.ui.presentation.viewservices.message

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DismissRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.views.dialog.MessageDialog
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Shows and dismisses a single message dialog in the fragment's child fragment manager. Without a
 * fragment, every request does nothing.
 */
internal class MessageServiceImpl(private val fragment: Fragment? = null) : MessageService {

    companion object {

        /**
         * Custom tag for message dialog fragment. Due to this tag we can find currently
         * displayed message dialog for given fragment and dismiss it in case some other message
         * was requested.
         */
        private const val MESSAGE_DIALOG_FRAGMENT_TAG = "message_dialog_fragment"
    }

    private val disposables = CompositeDisposable()

    /**
     * In case message dialog is being displayed for given fragment we dismiss it.
     */
    private fun dismissMessageDialog() {
        (fragment?.childFragmentManager
            ?.findFragmentByTag(MESSAGE_DIALOG_FRAGMENT_TAG)
            as? DialogFragment)?.dismiss()
    }

    /**
     * Disposes all registered subscriptions. It is advised that [MessageService]
     * is disposed only when the service is not needed anymore.
     */
    override fun dispose() {
        disposables.dispose()
    }

    /**
     * Executes [MessageRequest]. A [DialogRequest] is displayed as a message dialog, replacing
     * any message dialog currently shown; a [DismissRequest] dismisses the current one.
     *
     * @param messageRequest message request which will be executed.
     */
    override fun executeMessageRequest(messageRequest: MessageRequest) {
        when (messageRequest) {
            is DialogRequest -> {
                // Dismiss first so at most one dialog carries the tag and the lookup finds the
                // current one.
                dismissMessageDialog()

                val dialog = MessageDialog.createInstance(messageRequest.model)
                // Not cancelable by the user: only a DismissRequest or a new DialogRequest removes
                // it.
                dialog.isCancelable = false
                fragment?.childFragmentManager?.let {
                    // showNow commits synchronously, so a following dismiss by tag finds this
                    // dialog at once.
                    dialog.showNow(
                        it,
                        MESSAGE_DIALOG_FRAGMENT_TAG
                    )
                }
            }
            is DismissRequest -> {
                dismissMessageDialog()
            }
        }
    }

    override fun isDisposed(): Boolean = disposables.isDisposed

    override fun subscribeMessageRequests(viewRequest: ViewRequest<MessageRequest>) {
        // Handled on the main thread, where fragment transactions run. An error is swallowed, and
        // the subscription ends with it.
        disposables.add(
            viewRequest.notifications
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { messageRequest -> onMessageRequest(messageRequest) },
                    { ignoreError(it) }
                )
        )
    }

    private fun onMessageRequest(message: MessageRequest) {
        Timber.d("Message request $message was received")
        executeMessageRequest(message)
    }

    private fun ignoreError(it: Throwable) {
        // no op
    }
}
