/*
 * Holds a vending machine's id, title, optional product list and optional currency, and turns it
 * into an Android Parcel and back so it can pass between components. writeToParcel and
 * Creator.createFromParcel must use the same field order: id, title, a presence flag for products,
 * then the product count and each product, then currency.
 */
package at.privatra.sdk.ui.business.bluebuy

import android.os.Parcel
import android.os.Parcelable
import at.privatra.sdk.bluetooth.BCVendingMachineProduct

data class VendingMachine(
    val id: String,
    val title: String,
    val products: List<BCVendingMachineProduct>? = null,
    val currency: String? = null
): Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        // A 0 or 1 flag goes before the list, so a null list and an empty list stay different
        // after reading.
        if (products == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(products.size)

            products.forEach { parcel.writeParcelable(it, flags) }
        }

        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<VendingMachine> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): VendingMachine {
            // The non-null assertions throw if id or title is read back as null from the parcel.
            val id = parcel.readString()!!
            val title = parcel.readString()!!
            val isNotNull = parcel.readInt()
            val products = if (isNotNull != 0) ArrayList<BCVendingMachineProduct?>().apply {
                val size = parcel.readInt()

                for (i in 0 until size) {
                    this.add(parcel.readParcelable<BCVendingMachineProduct>(VendingMachine::class.java.classLoader))
                }
            } else null
            val currency = parcel.readString()
            return VendingMachine(id, title, products as List<BCVendingMachineProduct>?, currency)
        }

        override fun newArray(size: Int): Array<out VendingMachine?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VendingMachine> = Creator()
    }

}
