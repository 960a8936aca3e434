/*
 * Binds one product cell: a click listener for the item, the formatted price in the given
 * currency, and the product image loaded through Glide.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.databinding.BcuiCellProductBinding
import at.privatra.sdk.ui.presentation.extensions.formatAmount
import at.privatra.sdk.ui.presentation.extensions.loadInto

import com.bumptech.glide.Glide

internal class ProductCellViewHolder(
    private val binding: BcuiCellProductBinding,
    private val currency: Currency,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: BCVendingMachineProduct, action: ((BCVendingMachineProduct) -> Unit)) {
        // Set again on every bind, so a recycled holder reports its current item rather than an
        // earlier one.
        itemView.setOnClickListener { action(item) }
        // Merges the whole amount and amountDecimal into one count. For example, amount 2 with
        // amountDecimal 50 gives 2 * 100 + 50 = 250, which formatAmount receives.
        binding.description.text = currency.formatAmount(item.amount * 100 + item.amountDecimal)
        Glide.get(binding.root.context).loadInto(item.imageUrl, binding.image)
    }
}
