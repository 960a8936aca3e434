/*
 * Defines three banner kinds, each paired with a lowercase string value, and carries them across a
 * Parcel by constant name.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * The type of the banner.
 *
 */
enum class BCCardItemBannerType(val value: String) : Parcelable {

    WARNING("warning"),

    ERROR("error"),

    INFO("info");



    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the constant name such as WARNING, not the value, so Creator reads it back with
        // valueOf.
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCCardItemBannerType> = Creator()

        /**
         * Matches value exactly: "error" gives ERROR, while "ERROR" or an unknown string gives
         * null.
         */
        fun fromValue(value: String) : BCCardItemBannerType? {
            return BCCardItemBannerType.values().firstOrNull { it.value == value }
        }
    }

    /**
     * @suppress
     */
    class Creator : Parcelable.Creator<BCCardItemBannerType> {
        override fun createFromParcel(parcel: Parcel) = BCCardItemBannerType.valueOf(parcel.readString()!!)
        override fun newArray(size: Int) = arrayOfNulls<BCCardItemBannerType>(size)
    }
}
