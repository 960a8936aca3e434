/*
 * Holds one menu entry of a card: identifiers, icon and link URLs, display texts, an item type, a
 * toggle flag and an action that exists only at runtime. The entry is passed between components as
 * a Parcelable, so writeToParcel and CREATOR must use the same field order. It can also be
 * Java-serialized.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class BCCardMenuSectionItem(
    val itemId: String? = null,

    /** Layout configuration for this item. */
    val layout: BCCardItemLayout? = null,

    /** Banner configuration for this item. */
    val banner: BCCardItemBanner? = null,

    /** Icon for this item. */
    val iconUrl: String?,

    /** Icon to be used in dark mode instead of @param[iconUrl]. (optional) */
    val iconDarkModeUrl: String?,

    /** Web URL or custom URI link opened by this item. */
    val menuItemUrl: String? = null,
    val displayTitle: String?,
    val displayMessage: String? = null,
    val itemType: BCCardMenuItemType,
    var toggleEnabled: Boolean = false,

    ) : Parcelable, Serializable {
    fun compare(other: BCCardMenuSectionItem): Boolean {
        return if (itemId == other.itemId &&
                iconUrl?.substringBefore("?") == other.iconUrl?.substringBefore("?") &&
                iconDarkModeUrl?.substringBefore("?") == other.iconDarkModeUrl?.substringBefore("?") &&
                displayTitle == other.displayTitle &&
                displayMessage == other.displayMessage &&
                itemType == other.itemType &&
                toggleEnabled == other.toggleEnabled
                )
        {
            true
        } else {
            false
        }
    }

    /**
     * Optional action set at runtime; it is not written to the parcel.
     */
    @Transient
    var customActionBlock: (() -> Unit)? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        dest: Parcel,
        flags: Int,
    ) {
        // Fields are written in a fixed order that createFromParcel reads back one by one. Adding,
        // removing or reordering a field here without the same change there shifts every later
        // read.
        dest.run {
            writeString(itemId)
            // Each nullable nested object is preceded by a 0/1 presence marker, so the reader
            // knows whether to call the nested creator.
            if (layout == null) {
                writeInt(0)
            } else {
                writeInt(1)
                layout.writeToParcel(dest, flags)
            }
            if (banner == null) {
                writeInt(0)
            } else {
                writeInt(1)
                banner.writeToParcel(dest, flags)
            }
            writeString(iconUrl)
            writeString(iconDarkModeUrl)
            writeString(menuItemUrl)
            writeString(displayTitle)
            writeString(displayMessage)
            itemType.writeToParcel(dest, flags)
            // The Boolean is stored as an int, 1 for true. The reader treats any non-zero value as
            // true.
            writeInt(if (toggleEnabled) 1 else 0)
        }
    }

    companion object CREATOR : android.os.Parcelable.Creator<BCCardMenuSectionItem> {
        override fun createFromParcel(parcel: Parcel): BCCardMenuSectionItem {
            return parcel.run {
                // Named arguments are evaluated in the order written, which matches the write
                // order. customActionBlock is not restored and stays null.
                BCCardMenuSectionItem(
                    itemId = readString(),
                    layout = if (readInt() == 0) null else BCCardItemLayout.CREATOR.createFromParcel(this),
                    banner = if (readInt() == 0) null else BCCardItemBanner.CREATOR.createFromParcel(this),
                    iconUrl = readString(),
                    iconDarkModeUrl = readString(),
                    menuItemUrl = readString(),
                    displayTitle = readString(),
                    displayMessage = readString(),
                    itemType = BCCardMenuItemType.CREATOR.createFromParcel(this),
                    toggleEnabled = readInt() != 0,
                )
            }
        }

        override fun newArray(size: Int): Array<BCCardMenuSectionItem?> = arrayOfNulls(size)
    }
}
