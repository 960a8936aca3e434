/*
 * Offsets and drawing work in step: getItemOffsets reserves the divider's intrinsic height under
 * each qualifying item, and onDraw paints the divider into that gap, across the list's width
 * between its paddings. Both use one check, so the gap and the line always match.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider] below every item whose view type is not [ignoreViewType] (such as section headers).
 */
internal class ViewTypeDividerDecoration(
    private val divider: Drawable,
    private val ignoreViewType: Int
) : RecyclerView.ItemDecoration() {

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position, as while it is being removed, gets neither a gap nor a
        // line.
        val adapter = parent.adapter ?: return false
        return position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) != ignoreViewType
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasDivider(view, parent)) outRect.set(0, 0, 0, divider.intrinsicHeight) else outRect.setEmpty()
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // Starts below the child's bottom margin, where the reserved gap begins; child.bottom
            // ignores translation, so the line does not follow items while they are animated.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}
