package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One page in a tutorial.
 *
 * @property title Title of the page.
 * @property titleColor Color of the title.
 * @property message Content of the page.
 * @property imageUrl Image of the page.
 * @property fontColor Font color of the page.
 * @property primaryButton Configuration of the main button.
 * @property secondaryButton Configuration of an optional secondary button.
 */
data class BCTutorialPage(
    val title: String,
    val titleColor: Int?,
    val message: String,
    val imageUrl: String?,
    val fontColor: Int?,
    val primaryButton: BCTutorialPageButton?,
    val secondaryButton: BCTutorialPageButton?
) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel exactly: title, titleColor, message, imageUrl,
     * fontColor, then both buttons. The buttons are nested inline in this same parcel, not written
     * as separate parcelables.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)

        if (titleColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(titleColor)
        }

        dest.writeString(message)
        // writeString stores null by itself, so imageUrl needs no presence flag, unlike the Int
        // colors.
        dest.writeString(imageUrl)

        if (fontColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(fontColor)
        }

        // The 0/1 flag tells the reader whether the button's fields follow.
        if (primaryButton == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            primaryButton.writeToParcel(dest, flags)
        }

        if (secondaryButton == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            secondaryButton.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<BCTutorialPage> {
        override fun createFromParcel(parcel: Parcel): BCTutorialPage {
            // title and message are non-null when written, so the !! only fails on a parcel not
            // written by this class.
            val title: String = parcel.readString()!!
            val titleColor = if (parcel.readInt() == 0) null else parcel.readInt()
            val message: String = parcel.readString()!!
            val imageUrl: String? = parcel.readString()
            val fontColor = if (parcel.readInt() == 0) null else parcel.readInt()
            val primaryButton = if (parcel.readInt() == 0) null else BCTutorialPageButton.CREATOR.createFromParcel(parcel)
            val secondaryButton = if (parcel.readInt() == 0) null else BCTutorialPageButton.CREATOR.createFromParcel(parcel)

            return BCTutorialPage(title, titleColor, message, imageUrl, fontColor, primaryButton, secondaryButton)
        }

        override fun newArray(size: Int): Array<BCTutorialPage?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCTutorialPage> = Creator()
    }
}
