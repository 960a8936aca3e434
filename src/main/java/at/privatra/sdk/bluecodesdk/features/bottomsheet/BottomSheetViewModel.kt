/*
 * Backs the bottom sheet UI by reading its model and its stack of sheets from
 * BottomSheetRepository. The sheet's pixel height is a percentage of the display height taken from
 * the model, and the content height takes a fixed 45 dp off that. Back and close presses reach the
 * view through the navigateBack and dismiss shared flows, which emit from viewModelScope.
 */
package at.privatra.sdk.bluecodesdk.features.bottomsheet

import android.app.Application
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository
import at.privatra.sdk.bluecodesdk.business.models.BottomSheetModel
import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable
import at.privatra.sdk.bluecodesdk.presentation.extensions.dpToPx
import at.privatra.sdk.bluecodesdk.presentation.extensions.getDisplayHeight
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class BottomSheetViewModel(
        private val context: Application,
        private val bottomSheetRepository: BottomSheetRepository
) : ViewModel() {

    val model: BottomSheetModel?
        get() = bottomSheetRepository.getModel()

    val height: Int
        get() {
            val model = model ?: return 0
            // Only a positive percentage sizes the sheet, so 50 on a 2000 px display gives 1000
            // px; zero, a negative value or a missing model gives 0.
            if (model.heightInPercent > 0) {
                val displayHeight = context.getDisplayHeight()
                return (displayHeight * model.heightInPercent.toFloat() / 100).toInt()
            }
            return 0
        }

    fun getContentHeight(): Int {
        // Clamped so that a sheet shorter than 45 dp never yields a negative content height.
        return (height - context.dpToPx(45)).coerceAtLeast(0)
    }

    /**
     * These flows have no replay, so an emission made while nothing collects is lost.
     */
    val navigateBack = MutableSharedFlow<Unit>()
    val dismiss = MutableSharedFlow<Unit>()

    fun onBackPressed(content: Fragment?) {
        if (content == null) {
            return
        }

        val webNavigable = content as? WebNavigable

        if (webNavigable == null || !webNavigable.navigateBack()) { //now check if webview can navigateBack
            viewModelScope.launch {
                navigateBack.emit(Unit) //otherwise just use the navigation of the app
            }
        }
    }

    fun onClosePressed() {
        // The repository is told before dismiss is emitted, and both steps run in the same
        // coroutine.
        viewModelScope.launch {
            bottomSheetRepository.onWillDismiss()
            dismiss.emit(Unit)
        }
    }

    fun popBackStack() {
        bottomSheetRepository.popBottomSheet()
    }

    fun onDismissed() {
        bottomSheetRepository.clearBottomSheets()
    }
}
