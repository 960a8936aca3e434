/*
 * Holds one card's display, contract and payment settings and lets Android pass it between
 * components as a Parcel. writeToParcel and createFromParcel walk the fields in one fixed order,
 * so adding, removing or moving a field means changing both together. Nullable nested objects,
 * nullable booleans and the NFC state are preceded by an int flag that is 1 when a value follows
 * and 0 when it is absent. The derived properties read stored fields only: a luminance from the
 * background colour and an active check on the state.
 */
package at.privatra.sdk.token

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

data class BCCard constructor(
    var id: String,
    var reference: String,
    var state: BCCardState,
    var country: String?,
    var name: String?,
    var logoUrl: String?,
    var backgroundColor: String?,
    var displayName: String?,
    var logoHeaderUrl: String?,
    var onboardingPortalUrl: String?,
    var timeStamp: Long,

    var menuPortalUrl: String?,
    var cardMetaData: String?,
    var contractId: String,

    var limit: BCLimit?,
    var overlay: BCOverlay?,

    var barcodeColor: String?,
    var isShowPrivatraLogo: Boolean,
    var isApBarcodeEnabled: Boolean,
    var isNfcPaymentSupported: Boolean?,
    var nfcState: BCNfcStates?,
    var isSddContract: Boolean,
    var isDmsPaymentSupported: Boolean,
    var isPrepaid: Boolean?
) : Parcelable {

    /**
     * Weights the red, green and blue channels by 0.2126, 0.7152 and 0.0722, so "#FF0000" gives
     * 0.2126 × 255 = 54.2, truncated to 54. A null backgroundColor yields 0, the same as black,
     * and a string Color.parseColor cannot read throws IllegalArgumentException.
     */
    val luminance: Int
        get() {
            return backgroundColor?.let { color ->
                val parsedColor = Color.parseColor(color)
                return (0.2126f * Color.red(parsedColor) + 0.7152f * Color.green(parsedColor) + 0.0722f * Color.blue(parsedColor)).toInt()
            } ?: 0
        }

    /**
     * Both ACTIVE and PREVIEW count as active; every other state does not.
     */
    val isActive: Boolean
        get() = state == BCCardState.ACTIVE || state == BCCardState.PREVIEW

    override fun describeContents() = 0

    /**
     * This write order is the read order in createFromParcel; a mismatch shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(reference)
            // The enum is stored by name, so the valueOf call in createFromParcel throws if the
            // constant is renamed between writing and reading.
            writeString(state.name)
            writeString(country)
            writeString(name)
            writeString(logoUrl)
            writeString(backgroundColor)
            writeString(displayName)
            writeString(logoHeaderUrl)
            writeString(onboardingPortalUrl)
            writeLong(timeStamp)
            writeString(menuPortalUrl)
            writeString(cardMetaData)
            writeString(contractId)
            // Flag 1 tells the reader to hand the parcel to BCLimit.CREATOR, which must consume
            // exactly what BCLimit.writeToParcel writes here.
            if (limit == null) {
                writeInt(0)
            } else {
                writeInt(1)
                limit?.writeToParcel(this, flags)
            }
            if (overlay == null) {
                writeInt(0)
            } else {
                writeInt(1)
                overlay?.writeToParcel(this, flags)
            }
            writeString(barcodeColor)
            writeInt(if (isShowPrivatraLogo) 1 else 0)
            writeInt(if (isApBarcodeEnabled) 1 else 0)
            // A nullable Boolean takes two ints, the presence flag and then 1 or 0 for the value;
            // null takes only the flag.
            if (isNfcPaymentSupported == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isNfcPaymentSupported!!) 1 else 0)
            }
            if (nfcState == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(nfcState!!.name)
            }
            writeInt(if (isSddContract) 1 else 0)
            writeInt(if (isDmsPaymentSupported) 1 else 0)
            if (isPrepaid == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isPrepaid!!) 1 else 0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<BCCard> {
        override fun createFromParcel(parcel: Parcel): BCCard {
            // Arguments follow constructor order, which matches the write order; the !! on id,
            // reference, state and contractId throws if the parcel held null there.
            return BCCard(
                parcel.readString()!!,
                parcel.readString()!!,
                BCCardState.valueOf(parcel.readString()!!),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                if (parcel.readInt() != 0) {
                    BCLimit.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    BCOverlay.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) {
                    parcel.readInt() != 0
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    // With the flag set, the stored name goes back through valueOf, which throws
                    // for a name no constant has.
                    parcel.readString()?.let { stringValue ->
                        BCNfcStates.valueOf(stringValue)
                    }!!
                } else {
                    null
                },
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) {
                    parcel.readInt() != 0
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<BCCard?> {
            return arrayOfNulls(size)
        }
    }
}
