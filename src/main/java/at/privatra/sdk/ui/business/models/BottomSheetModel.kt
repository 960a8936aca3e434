/*
 * Describes a bottom sheet's height, title, tag and title visibility, and makes it parcelable. The
 * content fragment is assigned separately and is not written to the parcel, so a restored model
 * has no content until it is set again.
 */
package at.privatra.sdk.ui.business.models

import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.Fragment

data class BottomSheetModel(val heightInPercent: Int = 95, val title: String?, val tag: String? = null, val hideTitle: Boolean = false) :
    Parcelable {
    lateinit var content: Fragment
    /**
     * Check this before reading content, which throws while it is unset.
     */
    internal val isInitialized: Boolean get() = this::content.isInitialized

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel; the Boolean is stored as 1 or
     * 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(heightInPercent)
        parcel.writeString(title)
        parcel.writeString(tag)
        parcel.writeInt(if (hideTitle) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<BottomSheetModel> {
        override fun createFromParcel(source: Parcel): BottomSheetModel =
            BottomSheetModel(
                heightInPercent = source.readInt(),
                title = source.readString(),
                tag = source.readString(),
                hideTitle = source.readInt() != 0
            )

        override fun newArray(size: Int): Array<BottomSheetModel?> = arrayOfNulls(size)
    }
}
