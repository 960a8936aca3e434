/*
 * A Parcelable pair of a title and an optional image URL, so it can be passed in a Bundle or an
 * Intent.
 */
package at.privatra.sdk.bluecodesdk.business.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class GenericChooserModel(
    val title: String,
    val imageUrl: String? = null
) : Parcelable
