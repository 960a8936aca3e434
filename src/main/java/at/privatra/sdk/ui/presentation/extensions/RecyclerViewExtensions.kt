/*
 * Adds item decorations to a RecyclerView: a list divider inset on both sides that skips the last
 * item, a divider chosen by view type, and even spacing for grids. Each call adds another
 * decoration, so calling one twice on the same list applies its effect twice.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.graphics.Rect
import android.graphics.drawable.InsetDrawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.ui.R

internal fun RecyclerView.setDivider(spacing: Int = 0) {
    val direction = (layoutManager as? LinearLayoutManager)?.orientation ?: LinearLayoutManager.VERTICAL
    val decorator = object : DividerItemDecoration(context, direction) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The last item gets no offset and so no divider, and neither does a view with no
            // adapter position. With no adapter the limit becomes -2, so every view gets none.
            if (parent.getChildAdapterPosition(view) >= (parent.adapter?.itemCount ?: -1) - 1) outRect.setEmpty() else super.getItemOffsets(outRect, view, parent, state)
        }
    }
    // The inset is applied only on the left and right, by spacing, whatever the orientation.
    decorator.setDrawable(InsetDrawable(decorator.drawable, spacing, 0, spacing, 0))
    addItemDecoration(decorator)
}

internal fun RecyclerView.setDividerWithViewType(ignoreViewType: Int) {
    ContextCompat.getDrawable(context, R.drawable.bcui_shape_divider)?.let {
        addItemDecoration(ViewTypeDividerDecoration(it, ignoreViewType))
    }
}

/**
 * Columns split the spacing so that all gaps come out equal. With 3 columns and spacing 30,
 * reverse gives left/right of 30/10, 20/20 and 10/30, which includes the outer edges. Otherwise it
 * gives 0/20, 10/10 and 20/0, which leaves the outer edges bare.
 */
fun RecyclerView.setItemDecoration(columns: Int, spacing: Int, reverse: Boolean = true, offset: Int = 0) = addItemDecoration(object : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The first offset positions become negative and get zero offsets below.
        val position = parent.getChildAdapterPosition(view) - offset

        if (position >= 0) {
            val column = position % columns
            if (reverse) {
                outRect.left = spacing - column * spacing / columns
                outRect.right = (column + 1) * spacing / columns
                if (position < columns) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                outRect.left = column * spacing / columns
                outRect.right = spacing - (column + 1) * spacing / columns
                if (position >= columns) {
                    outRect.top = spacing
                }
            }
        } else {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
        }
    }
})
