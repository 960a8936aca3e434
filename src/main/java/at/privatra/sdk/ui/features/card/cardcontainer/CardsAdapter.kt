/*
 * Feeds a ViewPager2 with one CardCellFragment per card value string. setItems keeps each value's
 * existing PagerItem id and gives new values the next number from a running counter. It then diffs
 * the old list against the new one with PagerDiffUtil, swaps the contents and dispatches the
 * updates. getItemId and containsItem expose these ids so FragmentStateAdapter can keep or drop
 * fragments.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter

import at.privatra.sdk.ui.features.card.cardcell.CardCellFragment

internal class CardsAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    private val pagerItems: ArrayList<PagerItem> = ArrayList()
    private var nextItemId = 0

    override fun containsItem(itemId: Long): Boolean {
        return pagerItems.any { it.id.toLong() == itemId }
    }

    override fun createFragment(position: Int): Fragment {
        val pagerItem = pagerItems[position]
        return CardCellFragment.createInstance(pagerItem.value)
    }

    override fun getItemCount(): Int {
        return pagerItems.size
    }

    override fun getItemId(position: Int): Long {
        return pagerItems[position].id.toLong()
    }

    fun setItems(newItems: List<String>) {

        // Links new items with older ones
        val updatedItems = newItems.map { newValue ->

            val oldPagerItem = pagerItems.firstOrNull { it.value == newValue }
            // Ids are not reused: a value that is removed and later added back gets a fresh id.
            oldPagerItem ?: PagerItem(nextItemId++, newValue)
        }

        // The diff runs before clear() because PagerDiffUtil holds this same pagerItems list, not
        // a copy.
        val diff = DiffUtil.calculateDiff(PagerDiffUtil(pagerItems, updatedItems))

        pagerItems.clear()
        pagerItems.addAll(updatedItems)

        diff.dispatchUpdatesTo(this)
    }
}
