package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * The card layout/ content of the item
 *
 * @param descriptionLabel The description of the card layout/item
 * @param valueLabel The value of the card layout/item
 * @param layoutType Optional. The value that indicates the layout type of the layout
 * @param actions The actions that will be available for the specific layout item
 */
data class BCCardItemLayout(
    val descriptionLabel: String,
    val valueLabel: String,
    var layoutType: BCCardItemLayoutType? = null,
    val actions: List<BCCardItemAction>? = null,
) : Parcelable, Serializable {
    
    override fun describeContents(): Int = 0

    /**
     * Order is descriptionLabel, valueLabel, layoutType flag, optional layoutType, actions flag,
     * optional count and actions; createFromParcel must mirror it exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(descriptionLabel)
        parcel.writeString(valueLabel)
        // Flag 1 precedes the layout type only when present; 0 alone marks null, so the reader
        // skips the type entirely.
        layoutType?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        // Null actions write just 0; an empty list writes 1 and size 0, keeping null distinct from
        // empty after a round trip.
        actions?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { action->
                action.writeToParcel(parcel, flags)
            }
        } ?: run {
            parcel.writeInt(0)
        }
    }

    /**
     * @suppress
     */
    companion object CREATOR : Parcelable.Creator<BCCardItemLayout> {
        override fun createFromParcel(parcel: Parcel): BCCardItemLayout {
            val descriptionLabel = parcel.readString()!!
            val valueLabel = parcel.readString()!!
            // The flag must be read before the type, otherwise the type reader would consume the
            // flag as its own data.
            val layoutType = if (parcel.readInt() != 0) BCCardItemLayoutType.createFromParcel(parcel) else null
            val actions: ArrayList<BCCardItemAction>? = if (parcel.readInt() != 0) {
                val len = parcel.readInt()
                val s = ArrayList<BCCardItemAction>()
                repeat(len) {
                    s += BCCardItemAction.createFromParcel(parcel)
                }
                s
            } else null
            return BCCardItemLayout(descriptionLabel, valueLabel, layoutType, actions)
        }

        override fun newArray(size: Int) = arrayOfNulls<BCCardItemLayout>(size)
    }
}
