/*
 * Enumerates overlay display strategies; Gson matches JSON strings through SerializedName, and
 * byValue matches the same strings directly.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal enum class BCTokenDtoOverlayDisplayStrategy(val value: String) {
    @SerializedName("icon") ICON("icon"),
    @SerializedName("immediate") IMMEDIATE("immediate"),
    @SerializedName("paymentSuccess") PAYMENT_SUCCESS("paymentSuccess"),
    ;

    companion object {
        fun byValue(value: String?): BCTokenDtoOverlayDisplayStrategy? {
            // Matching ignores case, so "paymentsuccess" gives PAYMENT_SUCCESS; null gives null,
            // and an unlisted string throws NoSuchElementException.
            return value?.let { entries.first { entry -> entry.value.equals(it, ignoreCase = true) } }
        }
    }
}
