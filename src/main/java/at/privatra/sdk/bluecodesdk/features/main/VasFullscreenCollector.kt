/*
 * Applies each emitted Boolean to the VAS bottom sheet. True makes it draggable with a visible
 * handle, a shadow and a corner animation. False removes all of these and collapses the sheet.
 */
package at.privatra.sdk.bluecodesdk.features.main

import android.view.View
import at.privatra.sdk.bluecodesdk.presentation.extensions.addCornerAnimation
import at.privatra.sdk.bluecodesdk.presentation.extensions.removeCornerAnimation
import at.privatra.sdk.bluecodesdk.rust.extenstions.toDevicePx
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.FlowCollector

internal class VasFullscreenCollector(
    private val fragment: MainFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {

        // Apply changes to the UI
        fragment.bottomSheetBehavior?.isDraggable = value
        val binding = fragment.binding
        binding.dragHandleView.visibility = if (value) View.VISIBLE else View.GONE
        // Unlike SheetStateCollector, this collapse happens at once, without a delay.
        if (!value) fragment.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED

        // Drop shadow
        binding.vasContainer.cardElevation = if (value) 10f.toDevicePx.toFloat() else 0f

        // round corners animation
        if (value) {
            fragment.bottomSheetBehavior?.addCornerAnimation(binding.vasContainer)
        } else {
            fragment.bottomSheetBehavior?.removeCornerAnimation(binding.vasContainer)
        }
    }
}
