/*
 * ViewPager2 calls it for every attached page, with the page's offset from the centre in page
 * widths.
 */
package at.privatra.sdk.ui.presentation.views.viewpager

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/**
 * Shrinks and fades the pages beside the selected one, so the card pager shows its neighbours
 * smaller behind the current card.
 */
class ZoomOutPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val scale = max(MIN_SCALE, 1 - abs(position))
        page.scaleX = scale
        page.scaleY = scale
        // Alpha maps scales from 0.85 to 1 onto 0.5 to 1. At position 0.1 the scale is 0.9 and the
        // alpha is 0.5 + 0.05 / 0.15 × 0.5 ≈ 0.667; at 0.5 the scale is 0.85 and the alpha 0.5.
        // Pages more than one width away are hidden.
        page.alpha = if (abs(position) > 1) 0f else MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    private companion object {
        const val MIN_SCALE = 0.85f
        const val MIN_ALPHA = 0.5f
    }
}
