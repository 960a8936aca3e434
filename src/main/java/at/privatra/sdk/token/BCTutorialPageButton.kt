package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Configuration for a button on a tutorial page.
 *
 * @property title Title of the button.
 * @property backgroundColor Background color of the button.
 * @property fontColor Color of the title.
 * @property url Defined target if action is external or internal browser.
 * @property action Onclick action.
 */
data class BCTutorialPageButton(
    val title: String,
    val backgroundColor: Int?,
    val fontColor: Int?,
    val url: String?,
    val action: BCTutorialButtonAction
) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match createFromParcel: title, backgroundColor, fontColor, url, action.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)

        if (backgroundColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(backgroundColor)
        }

        if (fontColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(fontColor)
        }

        dest.writeString(url)
        // The constant name, such as "CONTINUE", is written instead of value "continueTutorial".
        // valueOf on read matches names only and throws IllegalArgumentException for anything
        // else.
        dest.writeString(action.name)
    }

    class Creator : Parcelable.Creator<BCTutorialPageButton> {
        override fun createFromParcel(parcel: Parcel): BCTutorialPageButton {
            val title: String = parcel.readString()!!
            // Each color is a 0/1 flag, and the value follows only when the flag is 1.
            val backgroundColor = if (parcel.readInt() == 0) null else parcel.readInt()
            val fontColor = if (parcel.readInt() == 0) null else parcel.readInt()
            val url: String? = parcel.readString()
            val action = BCTutorialButtonAction.valueOf(parcel.readString()!!)

            return BCTutorialPageButton(title, backgroundColor, fontColor, url, action)
        }

        override fun newArray(size: Int): Array<BCTutorialPageButton?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCTutorialPageButton> = Creator()
    }
}
