package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Card banner
 *
 * @param label The description of the banner
 * @param bannerType The value that indicates the type of the banner.
 * @param actions The actions that will be available for the specific item
 */
data class BCCardItemBanner(
    val label: String,
    var bannerType: BCCardItemBannerType,
    val actions: List<BCCardItemAction>? = null,
) : Parcelable, Serializable {
    
    override fun describeContents(): Int = 0

    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order;
     * reorder both together or every later field is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        bannerType.writeToParcel(parcel, flags)
        // A null list writes only the flag 0, while an empty list writes 1 then size 0, so null
        // and empty survive the parcel as distinct values.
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
    companion object CREATOR : Parcelable.Creator<BCCardItemBanner> {
        override fun createFromParcel(parcel: Parcel): BCCardItemBanner {
            // Non-null assertion: a parcel written by writeToParcel always holds a label here, so
            // a null means the stream is out of step.
            val label = parcel.readString()!!
            val bannerType = BCCardItemBannerType.CREATOR.createFromParcel(parcel)
            // Reads the presence flag, then the count, then that many actions; two actions give 1,
            // 2, action, action.
            val actions: ArrayList<BCCardItemAction>? = if (parcel.readInt() != 0) {
                val len = parcel.readInt()
                val s = ArrayList<BCCardItemAction>()
                repeat(len) {
                    s += BCCardItemAction.createFromParcel(parcel)
                }
                s
            } else null
            return BCCardItemBanner(label, bannerType, actions)
        }

        override fun newArray(size: Int) = arrayOfNulls<BCCardItemBanner>(size)
    }
}
