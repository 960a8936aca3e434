/*
 * Parcelable title with an optional image URL, passable through Bundles and Intents.
 */
package at.privatra.sdk.ui.business.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GenericChooserModel(
    val title: String,
    val imageUrl: String? = null,
) : Parcelable
