/*
 * Binds a SettingsHeaderItem's name and id into the header row's two text views. A null item sets
 * both texts to null, which leaves them empty.
 */
package at.privatra.sdk.ui.features.settings

import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.databinding.BcuiCellSettingsHeaderBinding

internal class SettingsHeaderViewHolder(private val binding: BcuiCellSettingsHeaderBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(item: SettingsHeaderItem?) {
        with(binding) {
            displayName.text = item?.displayName
            uniqueId.text = item?.uniqueId
        }
    }
}
