/*
 * Tells DiffUtil how two PagerItem lists differ, and reports every change with the single VALUE
 * payload.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.recyclerview.widget.DiffUtil

internal class PagerDiffUtil(private val oldList: List<PagerItem>, private val newList: List<PagerItem>) : DiffUtil.Callback() {

    enum class PayloadKey {
        VALUE
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].value == newList[newItemPosition].value
    }

    /**
     * PagerItem is a data class, so items match only when both the id and the value are equal.
     * areContentsTheSame compares the value alone.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return listOf(PayloadKey.VALUE)
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }
}
