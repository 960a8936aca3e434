package at.privatra.sdk.ui.business.models

/**
 * Options:
 * - Active barcode
 *
 * @property longCode barcode long code
 * @property shortCode barcode short code
 * @property barcodeColor barcode color
 * @property showPrivatraLogo whether privatra logo should be shown
 */
data class CardStateActiveBarcode(
    val longCode: String,
    val shortCode: String? = null,
    val barcodeColor: String? = null,
    val showPrivatraLogo: Boolean = true,
) : CardState()
