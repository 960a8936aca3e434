/*
 * Declares an abstract bottom sheet dialog whose factory returns BottomSheetFragmentImpl, with
 * abstract hooks to show content and pop its back stack.
 */
package at.privatra.sdk.bluecodesdk.features.bottomsheet

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BottomSheetFragment : BottomSheetDialogFragment() {

    companion object {

        fun createInstance(): BottomSheetFragment {
            return BottomSheetFragmentImpl()
        }
    }

    abstract fun showFragment(clearLastBackStackEntry: Boolean = false)

    abstract fun popBackStack()
}
