/*
 * Describes an action on a card item with a required label, an optional url and a type, and
 * parcels them as label, url, then the type's own data, read back in that same order.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class BCCardItemAction constructor(
    val label: String,
    val url: String? = null,
    var actionType: BCCardItemActionType,
) : Parcelable, Serializable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(url)
        // The type writes itself, so BCCardItemActionType.CREATOR must read exactly what it
        // writes.
        actionType.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<BCCardItemAction> {
        override fun createFromParcel(parcel: Parcel): BCCardItemAction {
            return BCCardItemAction(
                parcel.readString()!!, // label
                parcel.readString(), // url
                BCCardItemActionType.CREATOR.createFromParcel(parcel), // actionType
            )
        }

        override fun newArray(size: Int): Array<BCCardItemAction?> {
            return arrayOfNulls(size)
        }
    }
}
