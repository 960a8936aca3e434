package at.privatra.sdk.token

/**
 * A barcode for a card as the session endpoints return it.
 *
 * @param onlineLongCode the barcode value (the token shown at the till)
 * @param shortCode the short code (transaction reference), null when the server sent none
 * @param portalUrl the webview URL sent with the barcode
 * @param validUtil when the barcode expires, `yyyy-MM-dd'T'HH:mm:ss` (UTC)
 * @param extendedBarcode the extended barcode, if any
 * @param codeType the type of the barcode code
 */
data class BCBarcode @JvmOverloads constructor(
    val onlineLongCode: String?,
    val shortCode: String?,
    val portalUrl: String?,
    val validUtil: String?,
    val extendedBarcode: String? = null,
    val codeType: String? = null,
)
