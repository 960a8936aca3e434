package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Selects the symbology used to draw the code.
 */
enum class BCUiRenderType {
    /** Renders a barcode */
    BARCODE,

    /** Renders a QR code */
    QR_CODE,
}
