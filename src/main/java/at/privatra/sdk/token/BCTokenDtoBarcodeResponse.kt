/*
 * Gson-mapped holder for a barcode string and its validity end date, both nullable.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName
import java.util.Date

data class BCTokenDtoBarcodeResponse (

    @SerializedName("barcode")
    val barcode: String?,

    @SerializedName("valid_until")
    val validUntil: Date?


)
