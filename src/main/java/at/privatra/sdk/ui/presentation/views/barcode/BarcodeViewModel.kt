/*
 * Holds the barcode data for BarcodeView. The label style is chosen once, at construction: 48 when
 * a short code exists, otherwise 24.
 */
package at.privatra.sdk.ui.presentation.views.barcode

import at.privatra.sdk.ui.R

class BarcodeViewModel(
    val longCode: String,
    val shortCode: String?,
    val barcodeColor: String?,
    val showPrivatraLogo: Boolean
) {
    val barcodeLabelStyle: Int =
        if (shortCode != null) R.style.BCUi_Text_Medium_48_FixedBlue else R.style.BCUi_Text_Medium_24_FixedBlue
}
