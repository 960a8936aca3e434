/*
 * Binds one settings menu entry into a recycled row. A row click is handled by item type: URL
 * calls the callback, TOGGLE flips the switch, and custom actions run their block. The icon image
 * is loaded through Glide. The item type then decides whether the icon or the switch shows,
 * whether the row is clickable, and which tints apply.
 */
package at.privatra.sdk.ui.features.settings

import android.content.res.ColorStateList
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.token.BCCardMenuItemType
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiCellSettingsBinding
import at.privatra.sdk.ui.presentation.extensions.loadInto
import com.bumptech.glide.Glide

internal class SettingsCellViewHolder(private val binding: BcuiCellSettingsBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind(item: BCCardMenuSectionItem, onActionClicked: (menuItemTitle: String, menuItemUrl: String?) -> Unit) {
        itemView.setOnClickListener {
            when (item.itemType) {
                BCCardMenuItemType.URL -> {
                    // A null title is passed as an empty string, while the URL is passed through
                    // even when null.
                    onActionClicked(item.displayTitle.orEmpty(), item.menuItemUrl)
                }

                BCCardMenuItemType.TOGGLE -> {
                   // Flipping the switch fires the checked-change listener set below, so the
                   // toggle's action runs there rather than here.
                   binding.cellSwitch.toggle()
                }

                BCCardMenuItemType.CUSTOM_ACTION, BCCardMenuItemType.CUSTOM_ACTION_WARNING -> {
                    item.customActionBlock?.invoke()
                }

                else -> Unit
            }
        }

        with(binding) {
            title.setText(item.displayTitle)
            detail.setText(item.displayMessage)
            val glide = Glide.get(root.context)
            // resource URIs are loaded as Uri, anything else as plain string
            if (item.iconUrl?.startsWith("android.resource://") == true) {
                val uri = Uri.parse(item.iconUrl)
                glide.loadInto(uri, image)
            } else {
                glide.loadInto(item.iconUrl, image)
            }


            when (item.itemType) {
                BCCardMenuItemType.URL, BCCardMenuItemType.CUSTOM_ACTION, BCCardMenuItemType.CUSTOM_ACTION_WARNING -> {
                    // INVISIBLE rather than GONE keeps the hidden view's space, so rows of every
                    // type line up.
                    icon.visibility = View.VISIBLE
                    cellSwitch.visibility = View.INVISIBLE
                }
                BCCardMenuItemType.INFO -> {
                    icon.visibility = View.INVISIBLE
                    cellSwitch.visibility = View.INVISIBLE
                }
                BCCardMenuItemType.TOGGLE -> {
                    icon.visibility = View.INVISIBLE
                    cellSwitch.visibility = View.VISIBLE
                    // The listener is cleared before isChecked is set so that binding a recycled
                    // row doesn't fire the previous item's action.
                    cellSwitch.setOnCheckedChangeListener(null)
                    cellSwitch.isChecked = item.toggleEnabled
                    cellSwitch.setOnCheckedChangeListener { _, _ -> item.customActionBlock?.invoke() }
                }
                else -> Unit
            }
        }

        var titleColorResId = R.color.privatra_blue
        var iconColorResId = R.color.privatra_grey

        // Only INFO rows end up non-clickable.
        var clickable = true
        when (item.itemType) {
            BCCardMenuItemType.INFO -> {
                clickable = false
            }
            else -> Unit
        }

        // change title and icon color for text-style use cases
        when (item.itemType) {
            BCCardMenuItemType.CUSTOM_ACTION_WARNING -> {
                titleColorResId = R.color.privatra_light_red
                iconColorResId = R.color.privatra_light_red
            }
            else -> Unit
        }

        // This must follow setOnClickListener, because setting a click listener makes the view
        // clickable again.
        itemView.isClickable = clickable

        // CUSTOM_ACTION_WARNING tints the title, icon and image light red. Otherwise the title
        // text is grey and the icon and image are tinted blue.
        binding.title.setTextColor(ContextCompat.getColor(itemView.context, iconColorResId))
        ImageViewCompat.setImageTintList(binding.icon, ColorStateList.valueOf(ContextCompat.getColor(itemView.context, titleColorResId)))
        ImageViewCompat.setImageTintList(binding.image, ColorStateList.valueOf(ContextCompat.getColor(itemView.context, titleColorResId)))
    }
}
