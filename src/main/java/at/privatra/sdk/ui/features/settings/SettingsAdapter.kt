/*
 * Renders a mixed list of headers and cells in a RecyclerView, picking the view holder by item
 * type. Header rows bind their own item, while cell rows bind the section item together with the
 * click action, which receives a title and an optional url. update swaps in a whole new list and
 * redraws every row.
 */
package at.privatra.sdk.ui.features.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.databinding.BcuiCellSettingsBinding
import at.privatra.sdk.ui.databinding.BcuiCellSettingsHeaderBinding
import java.util.LinkedList

internal class SettingsAdapter(
    private var items: LinkedList<SettingsItem>,
    private val action: (String, String?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * getItemViewType returns these values, and they must match the branches in
         * onCreateViewHolder and onBindViewHolder.
         */
        const val HEADER = 0
        const val CELL = 1
    }

    /* -------- override methods --------*/

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is SettingsHeaderItem -> HEADER
            is SettingsCellItem -> CELL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HEADER -> if (holder is SettingsHeaderViewHolder)
                // Header items go through a safe cast, while cells are cast directly on the
                // strength of getItemViewType having reported CELL for this position.
                holder.bind(items[position] as? SettingsHeaderItem)
            CELL -> if (holder is SettingsCellViewHolder)
                holder.bind((items[position] as SettingsCellItem).sectionItem, action)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER -> {
                val binding = BcuiCellSettingsHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SettingsHeaderViewHolder(binding)
            }
            CELL -> {
                val binding = BcuiCellSettingsBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                SettingsCellViewHolder(binding)
            }
            else -> {
                // Any view type other than HEADER or CELL is rejected.
                throw Exception("Settings item view type not supported!")
            }
        }
    }

    /* -------- public methods --------*/

    fun update(items: LinkedList<SettingsItem>) {
        this.items = items
        notifyDataSetChanged()
    }
}
