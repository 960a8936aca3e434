/*
 * Value object for one product, passed between Android components as a Parcelable. writeToParcel
 * flattens the five fields, and CREATOR rebuilds them through the Parcel constructor.
 */
package at.privatra.sdk.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product a vending machine offers; the price is <code>amount</code> units and
 * <code>amountDecimal</code> hundredths.
 */
public class BCVendingMachineProduct implements Parcelable {

    private final String uniqueId;
    private final String name;
    private final int amount;
    /**
     * The price is stored in two parts, e.g. amount 1 with amountDecimal 50 for 1.50.
     */
    private final int amountDecimal;
    private final String imageUrl;

    public BCVendingMachineProduct(String uniqueId, String name, int amount, int amountDecimal, String imageUrl) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.amount = amount;
        this.amountDecimal = amountDecimal;
        this.imageUrl = imageUrl;
    }

    /**
     * Must read in the order writeToParcel writes: uniqueId, name, amount, amountDecimal,
     * imageUrl. Changing one order without the other mixes up fields.
     */
    protected BCVendingMachineProduct(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString());
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public int getAmountDecimal() {
        return amountDecimal;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(name);
        dest.writeInt(amount);
        dest.writeInt(amountDecimal);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable looks this field up by name to recreate products; newArray gives an array of
     * nulls of the requested size.
     */
    public static final Creator<BCVendingMachineProduct> CREATOR = new Creator<BCVendingMachineProduct>() {
        @Override
        public BCVendingMachineProduct createFromParcel(Parcel in) {
            return new BCVendingMachineProduct(in);
        }

        @Override
        public BCVendingMachineProduct[] newArray(int size) {
            return new BCVendingMachineProduct[size];
        }
    };
}
