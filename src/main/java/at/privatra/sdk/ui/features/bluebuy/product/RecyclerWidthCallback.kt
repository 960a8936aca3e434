/*
 * Turns a measured width into a new products adapter each time it is invoked, replacing any
 * adapter set before.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.privatra.sdk.bluetooth.BCVendingMachineProduct

/**
 * Called with the product grid's measured width: sets the adapter with square cells, one span's
 * width each, whose taps go to the screen's view model.
 */
internal class RecyclerWidthCallback(
    private val recyclerView: RecyclerView,
    private val products: List<BCVendingMachineProduct>,
    private val fragment: ChooseProductFragmentImpl
) : (Int) -> Unit {
    override fun invoke(width: Int) {
        // A layout manager that is not a GridLayoutManager counts as one column; width 1000 with 3
        // spans gives cells of 333, the remainder dropped.
        val columns = (recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        recyclerView.adapter = ProductsAdapter(products, fragment.viewModel.currency, width / columns) {
            fragment.viewModel.onSelected(it)
        }
    }
}
