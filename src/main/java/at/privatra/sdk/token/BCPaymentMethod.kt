package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

/**
 * An enum representing the different payment methods.
 */
enum class BCPaymentMethod {
    /**
     * POS barcode, scanned by merchant app
     */
    @SerializedName("apBarcode")
    AP_BARCODE,

    /**
     * POS barcode, scanned by merchant hardware
     */
    @SerializedName("barcode")
    BARCODE,
    /**
     * The SerializedName value, not the constant name, is what Gson writes and reads, so renaming
     * the constant keeps the wire format.
     */
    @SerializedName("qrcode")
    QR_CODE,

    @SerializedName("apQrcode")
    AP_QR_CODE,

    /**
     * When a user presses inside the mini app
     */
    @SerializedName("miniApp")
    MINI_APP,

    /**
     * NFC presentation to POS terminal
     */
    @SerializedName("nfc")
    NFC,

    /**
     * Scanning POS barcode
     */
    @SerializedName("userScan")
    USER_SCAN,

    /**
     * The "ap" prefix pairs this with USER_SCAN as a separate wire value.
     */
    @SerializedName("apUserScan")
    AP_USER_SCAN
}
