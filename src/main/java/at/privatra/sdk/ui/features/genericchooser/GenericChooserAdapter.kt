/*
 * Feeds a list of chooser models into a RecyclerView: each row gets a freshly inflated cell
 * binding and is bound with the same click callback, which receives the row position. update swaps
 * in a new list.
 */
package at.privatra.sdk.ui.features.genericchooser

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.databinding.BcuiCellGenericChooserBinding

internal class GenericChooserAdapter(
    private var items: List<GenericChooserModel>,
    private val onItemClick: (Int) -> Unit) :
    RecyclerView.Adapter<GenericChooserCellViewHolder>() {

    fun update(items: List<GenericChooserModel>) {
        this.items = items
        // No diff is computed, so every row is rebound after a swap.
        this.notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: GenericChooserCellViewHolder, position: Int) {
        holder.bind(items[position], onItemClick)
    }

    /**
     * attachToParent is false because RecyclerView attaches the cell view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericChooserCellViewHolder {
        return GenericChooserCellViewHolder(
            BcuiCellGenericChooserBinding
                .inflate(
                    LayoutInflater.from(
                        parent.context
                    ),
                    parent, false
                )
        )
    }
}
