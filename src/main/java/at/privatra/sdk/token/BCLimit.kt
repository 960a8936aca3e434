/*
 * Bundles optional value and velocity limits with a per-transaction figure. When parcelled, an int
 * flag goes before each nullable part: 0 means absent, and 1 is followed by that part's own
 * fields.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

data class BCLimit(
  val value: BCLimitValue?,
  val velocity: BCLimitVelocity?,
  val per_tx: Int
) : Parcelable {

  override fun describeContents() = 0

  /**
   * The write order is flag, value, flag, velocity, per_tx. For example, a null value with a
   * velocity set writes 0, 1, the velocity's fields, then per_tx. createFromParcel must read in
   * exactly this order.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    if (value == null) dest.writeInt(0) else {
      dest.writeInt(1)
      value.writeToParcel(dest, flags);
    }
    if (velocity == null) dest.writeInt(0) else {
      dest.writeInt(1)
      velocity.writeToParcel(dest, flags);
    }
    dest.writeInt(per_tx)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<BCLimit> = object : Parcelable.Creator<BCLimit> {
      override fun createFromParcel(source: Parcel): BCLimit = BCLimit(
        value = if (source.readInt() == 0) null else BCLimitValue.CREATOR.createFromParcel(source),
        velocity = if (source.readInt() == 0) null else BCLimitVelocity.CREATOR.createFromParcel(source),
        per_tx = source.readInt()
      )
      override fun newArray(size: Int): Array<BCLimit?> = arrayOfNulls(size)
    }
  }
}
