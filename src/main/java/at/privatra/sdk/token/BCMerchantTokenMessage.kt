/*
 * Parcels a merchant token message whose fields may all be null. The nullable id and state get an
 * int flag first, where 0 means null, while the strings rely on writeString to carry null itself.
 * createFromParcel must read in exactly the write order.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable

data class BCMerchantTokenMessage(
    val id: Long?,
    val cardId: String?,
    val headerMessage: String?,
    val footerMessage: String?,
    val state: BCMerchantTokenState?

) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeLong(id)
        }
        dest.writeString(cardId)
        dest.writeString(headerMessage)
        dest.writeString(footerMessage)

        if (state == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // The state writes its name into this same parcel, so createFromParcel decodes it
            // inline right after the flag.
            state.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    @Suppress("UNUSED")
    companion object CREATOR : Parcelable.Creator<BCMerchantTokenMessage> {
        override fun createFromParcel(parcel: Parcel): BCMerchantTokenMessage {
            return BCMerchantTokenMessage(
                id = when (parcel.readInt()) {
                    0 -> null
                    else -> parcel.readLong()
                },
                cardId = parcel.readString(),
                headerMessage = parcel.readString(),
                footerMessage = parcel.readString(),
                state = when (parcel.readInt()) {
                    0 -> null
                    else -> BCMerchantTokenState.CREATOR.createFromParcel(parcel)
                },
            )
        }

        override fun newArray(size: Int): Array<BCMerchantTokenMessage?> {
            return arrayOfNulls(size)
        }
    }
}
