/*
 * Lists the supported payment methods, each paired with the string used for it in JSON.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

/**
 * Each value matches the SerializedName on its constant, so Gson mapping and firstOrNull agree on
 * the same strings.
 */
enum class PaymentMethods (val value: String){
    @SerializedName("apBarcode") AP_BARCODE("apBarcode"),
    @SerializedName("barcode") BARCODE("barcode"),
    @SerializedName("qrcode") QR_CODE("qrcode"),
    @SerializedName("apQrcode") AP_QR_CODE("apQrcode"),
    @SerializedName("miniApp") MINI_APP("miniApp"),
    @SerializedName("nfc") NFC("nfc"),
    @SerializedName("userScan") USER_SCAN("userScan"),
    @SerializedName("apUserScan") AP_USER_SCAN("apUserScan");

    companion object {
        /**
         * Scans the entries in declaration order and compares strings exactly, so "nfc" returns
         * NFC while "NFC" or an unknown string returns null.
         */
        fun firstOrNull(value: String): PaymentMethods? {
            for (element in PaymentMethods.entries) {
                if (element.value == value) {
                    return element
                }
            }
            return null
        }
    }
}
