/*
 * Holds an optional wallet section and an optional list of card sections, and writes both to a
 * Parcel behind presence flags that createFromParcel reads back in the same order. Null stays
 * null, and an empty list comes back as an empty list.
 */
package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * The menu of the card list item
 *
 * @param walletSection The card section menu entry to be displayed in the wallet
 * @param cardSection The contents of the card section menu
 */
data class BCCardMenu(
    val walletSection: BCCardMenuSection?,
    val cardSection: List<BCCardMenuSection>?
) : Parcelable, Serializable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        walletSection?.let {
            // A 1 means a section follows; a lone 0 marks null.
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: run {
            parcel.writeInt(0)
        }
        cardSection?.let {
            parcel.writeInt(1)
            // The size comes before the elements, so two sections give 1, 2, then each section's
            // data.
            parcel.writeInt(it.size)
            it.forEach { section->
                section.writeToParcel(parcel, flags)
            }
        } ?: run {
            parcel.writeInt(0)
        }
    }

    /**
     * @suppress
     */
    companion object CREATOR : Parcelable.Creator<BCCardMenu> {
        override fun createFromParcel(parcel: Parcel): BCCardMenu {
            // Reads must mirror the write order exactly; any mismatch shifts every later value.
            val walletSection = if (parcel.readInt() != 0) BCCardMenuSection.createFromParcel(parcel) else null
            val cardSection: ArrayList<BCCardMenuSection>? = if (parcel.readInt() != 0) {
                val len = parcel.readInt()
                val s = ArrayList<BCCardMenuSection>()
                repeat(len) {
                    s += BCCardMenuSection.createFromParcel(parcel)
                }
                s
            } else null
            return BCCardMenu(walletSection, cardSection)
        }

        override fun newArray(size: Int) = arrayOfNulls<BCCardMenu>(size)
    }
}
