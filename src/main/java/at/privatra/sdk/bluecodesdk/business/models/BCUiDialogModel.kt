/*
 * Holds the content of a dialog (optional icon and tint resources, an icon size flag, title,
 * message and a list of actions) and packs it into a Parcel so it can travel inside a Bundle.
 * writeToParcel and createFromParcel must handle the fields in the same order. Each nullable Int
 * and the action list is preceded by a 0/1 presence flag. Each action is written inline after the
 * list size, as its title and then its type name.
 */
package at.privatra.sdk.bluecodesdk.business.models

import android.os.Parcel
import android.os.Parcelable

data class BCUiDialogModel(
    val iconRes: Int?,
    val iconTintColorRes: Int? = null,
    val limitIconSize: Boolean = true,
    val title: String?,
    val message: String?,
    val actions: List<ActionModel>?
) : Parcelable {

    /**
     * One dialog button: its title, its Type, and an optional click callback.
     */
    data class ActionModel(
        val title: String?,
        val type: Type
    ) : Parcelable {
        enum class Type {
            PRIMARY, ERROR, CANCEL
        }

        /**
         * Declared outside the constructor, so data class equals, hashCode and copy ignore it, and
         * writeToParcel does not write it; after createFromParcel it is always null.
         */
        var action: (() -> Unit)? = null

        companion object CREATOR : Parcelable.Creator<ActionModel> {
            /**
             * Reads the title, then the type name; Type.valueOf throws on an unknown name, and the
             * !! throws if the name was written as null.
             */
            override fun createFromParcel(parcel: Parcel) = ActionModel(
                parcel.readString(), Type.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<ActionModel?> = arrayOfNulls(size)
        }

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(title)
            writeString(type.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<BCUiDialogModel> {
        override fun createFromParcel(parcel: Parcel): BCUiDialogModel {
            return with(parcel) {
                // Arguments are read in constructor order, matching writeToParcel; only the flag
                // is tested, so an iconRes of 0 written with flag 1 still reads back as 0.
                BCUiDialogModel(
                    readInt().takeIf { it != 0 }?.let { readInt() },
                    readInt().takeIf { it != 0 }?.let { readInt() },
                    readInt() != 0,
                    readString(),
                    readString(),
                    // presence flag, then the list size
                    readInt().takeIf { it != 0 }?.let { readInt() }?.let { length ->
                        ArrayList<ActionModel>(length).apply {
                            repeat(length) {
                                add(ActionModel.createFromParcel(parcel))
                            }
                        }
                    })
            }
        }

        override fun newArray(size: Int) = arrayOfNulls<BCUiDialogModel?>(size)
    }

    override fun describeContents() = 0

    /**
     * Example: iconRes 7, no tint, limitIconSize true, two actions gives the Ints 1, 7, 0, 1, then
     * title and message, then 1, 2, then two title/type pairs.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        when (iconRes) {
            null -> writeInt(0)
            else -> {
                writeInt(1)
                writeInt(iconRes)
            }
        }
        when (iconTintColorRes) {
            null -> writeInt(0)
            else -> {
                writeInt(1)
                writeInt(iconTintColorRes)
            }
        }
        writeInt(if (limitIconSize) 1 else 0)
        writeString(title)
        writeString(message)
        when (actions) {
            null -> writeInt(0)
            else -> {
                writeInt(1)
                writeInt(actions.size)
                actions.forEach { it.writeToParcel(this, flags) }
            }
        }
    }
}
