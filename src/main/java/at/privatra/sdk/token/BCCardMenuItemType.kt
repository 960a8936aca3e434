/*
 * Lists five card menu item kinds and passes them through a Parcel as their constant names.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * The type of card menu item
 *
 */
enum class BCCardMenuItemType : Parcelable {
    INFO,
    URL,
    TOGGLE,
    CUSTOM_ACTION,
    CUSTOM_ACTION_WARNING;

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    /**
     * @suppress
     */
    companion object CREATOR : Parcelable.Creator<BCCardMenuItemType> {
        /**
         * valueOf throws IllegalArgumentException for a name outside these five constants, and
         * readString()!! throws on a null string.
         */
        override fun createFromParcel(parcel: Parcel) = valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<BCCardMenuItemType>(size)
    }
}
