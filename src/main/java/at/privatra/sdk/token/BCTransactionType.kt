/*
 * Defines the transaction types a payment can have, each carrying a string value, and makes them
 * Parcelable so they survive being passed through a Parcel.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

/**
 * Represents the transaction type of a payment
 */
enum class BCTransactionType private constructor(val value: String) : Parcelable {
    UNKNOWN("unknown"),
    ECM("ecom"),
    POS("pos"),
    VMT("vending");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes the constant name, not value: ECM is written as "ECM", not "ecom".
        dest.writeString(name)
    }

    class Creator : Parcelable.Creator<BCTransactionType> {
        override fun createFromParcel(parcel: Parcel): BCTransactionType {
            // valueOf matches that name and throws for a null or unknown string.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<BCTransactionType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCTransactionType> =
            Creator()
    }
}
