/*
 * Feeds the product list into ProductCellViewHolder cells. Every cell gets the same fixed height
 * and currency, and the click action comes from the caller.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.databinding.BcuiCellProductBinding

internal class ProductsAdapter(
    private var items: List<BCVendingMachineProduct>,
    private val currency: Currency,
    private val itemHeight: Int,
    private val action: (BCVendingMachineProduct) -> Unit
) : RecyclerView.Adapter<ProductCellViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * Replaces the whole list and redraws every row, with no diffing. The list must only be
     * changed through this method so that getItemCount and the positions stay in step.
     */
    fun update(items: List<BCVendingMachineProduct>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProductCellViewHolder, position: Int) {
        holder.bind(items[position], action)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductCellViewHolder {
        val binding = BcuiCellProductBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Overrides the layout's own height on every new cell. The layout params exist because the
        // view was inflated against parent.
        binding.root.layoutParams.height = itemHeight
        return ProductCellViewHolder(binding, currency)
    }
}
