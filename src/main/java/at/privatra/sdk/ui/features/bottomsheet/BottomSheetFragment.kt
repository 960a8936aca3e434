/*
 * Abstract bottom sheet dialog contract for pushing titled content fragments and going back, with
 * a factory that returns the internal implementation.
 */
package at.privatra.sdk.ui.features.bottomsheet

import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.business.models.BottomSheetModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * By default the content is pushed on top of the current entry; passing true replaces the top
     * entry instead.
     */
    abstract fun showFragment(title: String?, content: Fragment, clearLastBackStackEntry: Boolean = false)

    abstract fun popBackStack()

    companion object {

        fun createInstance(model: BottomSheetModel): BottomSheetFragment =
            BottomSheetFragmentImpl.createInstance(model)
    }
}
