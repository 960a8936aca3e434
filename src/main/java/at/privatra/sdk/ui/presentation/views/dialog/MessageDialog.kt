/*
 * A full-screen dialog that shows a BCUiDialogModel by embedding a BCUiDialogFragment built from
 * it, and makes each action in the model also close the dialog. The model is handed over only
 * through createInstance, before the dialog is shown. If the model is unset when the view is
 * created, the dialog dismisses itself. Destroying the dialog posts EventDialogClosed to the
 * notification repository.
 */
package at.privatra.sdk.ui.presentation.views.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.dialog.EventDialogClosed
import org.koin.core.component.inject

class MessageDialog : DialogFragment(), KoinComponent {

    /**
     * Set only by createInstance and not written to arguments or saved state, so an instance built
     * any other way has it unset.
     */
    private lateinit var model: BCUiDialogModel

    private val notificationRepository: NotificationRepository by inject()

    companion object {
        fun createInstance(model: BCUiDialogModel): MessageDialog {
            val instance = MessageDialog()
            instance.model = model
            return instance
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BCUi_Theme_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.bcui_dialog, container, false)
        if (!::model.isInitialized) {
            dismiss()
            return view
        }
        // The child fragment fills R.id.container. commitAllowingStateLoss lets the commit go
        // through even after the host's state has been saved.
        val fragment = BCUiDialogFragment.createInstance(model)
        if (!fragment.isAdded) {
            childFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss()
        }
        // wrap each action so that the dialog is dismissed after it runs
        model.actions?.map {
            val closeClosure: () -> Unit = { dismiss() }
            // The old action is captured before it is replaced. Reading it.action inside combined
            // would make combined call itself.
            val previousAction = it.action
            // When the original action is null, the combined action only dismisses the dialog.
            val combined: () -> Unit = {
                previousAction?.let { innerAction ->
                    innerAction()
                }
                closeClosure()
            }
            // This changes the action on the model's own action objects rather than on a copy.
            it.action = combined
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationRepository.post(EventDialogClosed)
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so this is where it is stretched to match the
        // parent in both directions.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
