/*
 * Binds one chooser row by setting its title, loading the image URL through Glide, and hiding the
 * image view when the URL is null.
 */
package at.privatra.sdk.ui.features.genericchooser

import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.databinding.BcuiCellGenericChooserBinding
import at.privatra.sdk.ui.presentation.extensions.loadInto
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import com.bumptech.glide.Glide

internal class GenericChooserCellViewHolder(
    private val binding: BcuiCellGenericChooserBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: GenericChooserModel, action: (Int) -> Unit) {
        // The position is read when the click happens, not at bind time, so a row that has moved
        // reports its current adapter position.
        itemView.setOnClickListener { action(adapterPosition) }
        binding.title.setText(item.title)
        Glide.get(binding.root.context).loadInto(item.imageUrl, binding.image)
        binding.image.setBooleanVisibility(item.imageUrl != null)
    }
}
