/*
 * Parcelable enum for card item layouts. The companion object itself is CREATOR, which Kotlin
 * exposes to Java as a static field, as Parcelable requires.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * The layout of a card item (wire field `layout_type`).
 */
enum class BCCardItemLayoutType(val value: String) : Parcelable {

    DEFAULT("DEFAULT"),

    HIGHLIGHTED("HIGHLIGHTED");

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<BCCardItemLayoutType> {
        /**
         * Reads back the name writeToParcel wrote; an unknown name throws
         * IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel) = BCCardItemLayoutType.valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<BCCardItemLayoutType>(size)

        /**
         * Looks up by value; null for an unknown string.
         */
        fun fromValue(value: String) : BCCardItemLayoutType? {
            // Case-sensitive: "default" gives null.
            return BCCardItemLayoutType.values().firstOrNull { it.value == value }
        }
    }
}
