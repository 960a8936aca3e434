/*
 * Abstract dialog fragment type whose factory returns a BCUiDialogFragmentImpl built from the
 * given model.
 */
package at.privatra.sdk.bluecodesdk.features.dialog

import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

abstract class BCUiDialogFragment : BCUiBaseFragment() {

    companion object {
        fun createInstance(dialogModel: BCUiDialogModel): BCUiDialogFragment =
                BCUiDialogFragmentImpl.createInstance(dialogModel)
    }
}
