/*
 * Rounds the top corners of a MaterialCardView bottom sheet in step with how far the sheet is
 * expanded. The two extensions add and remove the same shared callback object, which is what lets
 * removeCornerAnimation find the instance that addCornerAnimation registered.
 */
package at.privatra.sdk.bluecodesdk.presentation.extensions

import android.view.View
import at.privatra.sdk.bluecodesdk.rust.extenstions.toDevicePx
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView

private val cornerRadius = 20f.toDevicePx.toFloat()

private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> 1f
            BottomSheetBehavior.STATE_COLLAPSED -> 0f
            else -> null
        }?.let { slideOffset ->
            (bottomSheet as? MaterialCardView)?.radius = cornerRadius * (1 - slideOffset)
        }
    }

    // The radius is cornerRadius scaled by 1 - offset, so an expanded sheet gets 0, a collapsed
    // one gets the full radius, and an offset of 0.5 during a slide gives half the radius.
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        (bottomSheet as? MaterialCardView)?.radius = cornerRadius * (1 - slideOffset)
    }

}

fun BottomSheetBehavior<MaterialCardView>.addCornerAnimation(view: MaterialCardView) {
    view.radius = cornerRadius
    addBottomSheetCallback(bottomSheetCallback)
}

fun BottomSheetBehavior<MaterialCardView>.removeCornerAnimation(view: MaterialCardView) {
    view.radius = 0f
    removeBottomSheetCallback(bottomSheetCallback)
}
