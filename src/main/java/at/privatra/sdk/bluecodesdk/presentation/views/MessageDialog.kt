/*
 * Shows a BCUiDialogModel in a full-screen dialog. createInstance stores the model, and
 * onCreateView inflates the container and adds a BCUiDialogFragment built from it as a child. It
 * also wraps every action so the dialog dismisses itself after running it.
 */
package at.privatra.sdk.bluecodesdk.presentation.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.features.dialog.BCUiDialogFragment
import at.privatra.sdk.bluecodesdk.injection.KoinComponent

class MessageDialog : DialogFragment(), KoinComponent {

    private lateinit var model: BCUiDialogModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the full-screen theme applies before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.BCUi_Theme_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.bcui_dialog, container, false)

        // The model lives only in this field, not in fragment arguments, so an instance the system
        // recreates has none and closes at once.
        if (!::model.isInitialized) {
            dismiss()
            return view
        }

        val messageFragment = BCUiDialogFragment.createInstance(model)
        if (!messageFragment.isAdded) {
            childFragmentManager.beginTransaction().apply {
                add(R.id.container, messageFragment)
                // Allowing state loss avoids an exception if the view is created after state was
                // saved.
                commitAllowingStateLoss()
            }
        }

        // Wrap each action so the dialog closes after it runs
        model.actions?.forEach {
            val originAction = it.action
            // Replaces the action on the shared model objects, keeping the original in
            // originAction so it still runs before the dismiss.
            it.action = {
                runActionAndDismiss(originAction)
            }
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun runActionAndDismiss(action: (() -> Unit)?) {
        action?.invoke()
        dismiss()
    }

    companion object {
        fun createInstance(model: BCUiDialogModel): MessageDialog {
            return MessageDialog().apply {
                this.model = model
            }
        }
    }
}
