/*
 * Merchant token states, parcelled by constant name rather than by ordinal.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

enum class BCMerchantTokenState : Parcelable {
    ACTIVE,
    REVOKED,
    USER_CONFIRMED,
    USER_DECLINED;

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BCMerchantTokenState> {
        override fun createFromParcel(parcel: Parcel): BCMerchantTokenState {
            // Throws on a null string through !!, and valueOf throws IllegalArgumentException for
            // any name that is not one of the four constants.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BCMerchantTokenState?> {
            return arrayOfNulls(size)
        }
    }
}
