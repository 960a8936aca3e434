/*
 * Holds web payment parameters, built from a JSON string or rebuilt from a Parcel. writeToParcel
 * and Creator must keep the same field order, because Parcel values are read back by position.
 */
package at.privatra.sdk.bluecodesdk.business.models

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

import org.json.JSONObject

data class WebPaymentData(val code: String, val xSuccess: String, val xError: String, val xCancel: String, val internalKeepMiniAppOpen: Int) : Parcelable, Serializable {
    /**
     * getString throws a JSONException when any of the four string keys is missing, while optInt
     * gives 0 when keep_mini_app_open is absent.
     */
    constructor(paymentParams: String) : this(
        JSONObject(paymentParams).getString("ecom_id"),
        JSONObject(paymentParams).getString("x-success"),
        JSONObject(paymentParams).getString("x-error"),
        JSONObject(paymentParams).getString("x-cancel"),
        JSONObject(paymentParams).optInt("keep_mini_app_open")
    )

    /**
     * Only the value 1 counts as true, so 0, 2 or a missing key all give false.
     */
    val keepMiniAppOpen: Boolean
        get() = internalKeepMiniAppOpen==1

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(xSuccess)
        dest.writeString(xError)
        dest.writeString(xCancel)
        dest.writeInt(internalKeepMiniAppOpen)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WebPaymentData> = Creator()
    }

    class Creator : Parcelable.Creator<WebPaymentData> {
        override fun createFromParcel(parcel: Parcel): WebPaymentData {
            // A null string in the Parcel makes !! throw.
            return WebPaymentData(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<WebPaymentData?> {
            return arrayOfNulls(size)
        }
    }
}
