/*
 * Barcode state holding a loaded barcode and the date it was loaded.
 */
package at.privatra.sdk.ui.business.models

import at.privatra.sdk.token.BCBarcode
import java.util.Date

data class BarcodeStateLoaded(val barcode: BCBarcode, val date: Date) : BarcodeState()
