package at.privatra.sdk.token

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * Tutorials help guide users through functionality in different contexts.
 *
 * @property pages List of pages.
 * @property paginationPrimaryColor Primary color of the pagination.
 * @property paginationSecondaryColor Secondary color of the pagination.
 */
data class BCTutorial(
    val pages: List<BCTutorialPage>,
    val paginationPrimaryColor: Int?,
    val paginationSecondaryColor: Int?
) : Parcelable, Serializable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the same order createFromParcel reads them: page count, each page,
     * then each color. Changing one side without the other misreads every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write Pages
        dest.writeInt(pages.size)

        pages.forEach {
            it.writeToParcel(dest, flags)
        }

        // Write primary and secondary colors
        if (paginationPrimaryColor == null) {
            // A 0 or 1 flag comes before each nullable color, so null is told apart from any Int
            // value, including 0.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(paginationPrimaryColor)
        }

        if (paginationSecondaryColor == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(paginationSecondaryColor)
        }
    }

    class Creator : Parcelable.Creator<BCTutorial> {
        override fun createFromParcel(parcel: Parcel): BCTutorial {
            // Read Pages
            val pageSize = parcel.readInt()
            val pages: MutableList<BCTutorialPage> = ArrayList(pageSize)
            repeat(pageSize) {
                pages.add(BCTutorialPage.CREATOR.createFromParcel(parcel))
            }
            // Read primary and secondary colors
            val paginationPrimaryColor = if (parcel.readInt() == 0) null else parcel.readInt()
            val paginationSecondaryColor = if (parcel.readInt() == 0) null else parcel.readInt()
            // Create BCTutorial object
            return BCTutorial(pages, paginationPrimaryColor, paginationSecondaryColor)
        }

        override fun newArray(size: Int): Array<BCTutorial?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BCTutorial> = Creator()
    }
}
