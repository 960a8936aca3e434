/*
 * Holds four int limits and parcels them as four ints in the fixed order p1w, p1d, p4d, p10d.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

data class BCLimitValue(
  val p1w: Int,
  val p1d: Int,
  val p4d: Int,
  val p10d: Int
) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
    writeInt(p1w)
    writeInt(p1d)
    writeInt(p4d)
    writeInt(p10d)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BCLimitValue> = object : Parcelable.Creator<BCLimitValue> {
      // Named arguments are evaluated in the order written, so the reads match the write order in
      // writeToParcel; reordering either side would swap the values.
      override fun createFromParcel(source: Parcel): BCLimitValue = BCLimitValue(
        p1w = source.readInt(),
        p1d = source.readInt(),
        p4d = source.readInt(),
        p10d = source.readInt()
      )
      override fun newArray(size: Int): Array<BCLimitValue?> = arrayOfNulls(size)
    }
  }
}
