package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * The card menu section
 * @param uniqueId The identifier for the card section/menu
 * @param displayName The menu entry to be displayed
 * @param iconUrl The url link of the icon
 * @param items The list of items that constitutes the section entry
 */
data class BCCardMenuSection(
    val uniqueId: String?,
    val displayName: String? = null,
    var iconUrl: String? = null,
    val items: List<BCCardMenuSectionItem>?
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    /**
     * Nullable strings are written directly because writeString accepts null and readString
     * returns it, so no presence flags are needed for them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uniqueId)
        parcel.writeString(displayName)
        parcel.writeString(iconUrl)
        // Items use a presence flag so null and an empty list stay distinct; two items write 1, 2,
        // then both items.
        items?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { menuItem ->
                menuItem.writeToParcel(parcel, flags)
            }
        } ?: run {
            parcel.writeInt(0)
        }
    }

    /**
     * @suppress
     */
    companion object CREATOR : Parcelable.Creator<BCCardMenuSection> {
        override fun createFromParcel(parcel: Parcel): BCCardMenuSection {
            // The three strings are read in the order they were written; any reorder in
            // writeToParcel must be matched here.
            val uniqueId = parcel.readString()
            val displayName = parcel.readString()
            val iconUrl = parcel.readString()
            val items: ArrayList<BCCardMenuSectionItem>? = if (parcel.readInt() != 0) {
                val len = parcel.readInt()
                val s = ArrayList<BCCardMenuSectionItem>()
                repeat(len) {
                    s += BCCardMenuSectionItem.createFromParcel(parcel)
                }
                s
            } else null
            return BCCardMenuSection(uniqueId, displayName, iconUrl, items)
        }

        override fun newArray(size: Int) = arrayOfNulls<BCCardMenuSection>(size)
    }
}
