/*
 * Carries two integer limits, p1h and p1d, across Android Parcel boundaries; writeToParcel and
 * CREATOR must handle them in the same order, p1h first.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

data class BCLimitVelocity (
    val p1h: Int,
    val p1d: Int
) : Parcelable  {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(p1h)
            writeInt(p1d)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("UNUSED")
    companion object CREATOR : Parcelable.Creator<BCLimitVelocity> {
        /**
         * Reads in write order, since swapping the two reads would silently exchange the values.
         */
        override fun createFromParcel(parcel: Parcel): BCLimitVelocity {
            return BCLimitVelocity(
                p1h = parcel.readInt(),
                p1d = parcel.readInt()
            )
        }
        override fun newArray(size: Int): Array<BCLimitVelocity?> {
            return arrayOfNulls(size)
        }
    }
}
