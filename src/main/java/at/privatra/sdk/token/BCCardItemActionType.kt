/*
 * Parcelable enum for card item actions, written as the constant's name and read back with
 * valueOf; fromValue maps the wire string.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * The kind of a card item action (wire field `action_type`, e.g. "POSITIVE").
 */
enum class BCCardItemActionType(val value: String) : Parcelable {

    POSITIVE("POSITIVE"),

    NEGATIVE("NEGATIVE");

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes name, not value, and createFromParcel depends on that: valueOf throws
        // IllegalArgumentException for an unknown name, and !! throws on null.
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCCardItemActionType> = Creator()

        /**
         * Looks up by value; null for an unknown string.
         */
        fun fromValue(value: String) : BCCardItemActionType? {
            // Exact, case-sensitive match: "positive" gives null.
            return BCCardItemActionType.values().firstOrNull { it.value == value }
        }
    }

    /**
     * @suppress
     */
    class Creator : Parcelable.Creator<BCCardItemActionType> {
        override fun createFromParcel(parcel: Parcel) = BCCardItemActionType.valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<BCCardItemActionType>(size)
    }
}
