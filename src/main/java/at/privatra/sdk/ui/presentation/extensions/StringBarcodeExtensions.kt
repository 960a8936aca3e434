/*
 * Splits codes into groups of four, and renders a string as a barcode bitmap through ZXing. Empty
 * side columns are trimmed, set modules are painted in the given color and the rest stays
 * transparent.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

import java.util.EnumMap

import timber.log.Timber

/**
 * For example, "ABCDEFGHIJ" becomes "ABCD EFGH IJ".
 */
fun String.formatPrivatra(): String = chunked(4).joinToString(" ")

fun String.generateBarcodeBitmap(format: BarcodeFormat, width: Int, height: Int, color: Int): Bitmap? {
    if (width <= 0 || height <= 0) {
        return null
    }
    return try {
        // If any character is above U+00FF, ZXing is asked for UTF-8; otherwise no hints are
        // passed.
        val requestEncoding = any { it > '\u00FF' }
        val encoding = if (requestEncoding) "UTF-8" else null
        val hints = when {
            requestEncoding -> EnumMap<EncodeHintType, Any?>(EncodeHintType::class.java).also { hints ->
                hints[EncodeHintType.CHARACTER_SET] = encoding
            }
            else -> null
        }
        val result: BitMatrix = MultiFormatWriter().encode(this, format, width, height, hints)

        // Empty columns on the left and right side, measured on row 1, are cut off
        val barcodeLeft = (0 until result.width).firstOrNull { result[it, 1] } ?: 0
        // Counts the empty columns from the right edge down to column 1. If row 1 has no set
        // module, both trims are 0 and the full width is kept.
        val barcodeRight = ((result.width - 1) downTo 1).indexOfFirst { result[it, 1] }.takeIf { it >= 0 } ?: 0
        val barcodeWidth = result.width - barcodeLeft - barcodeRight
        val barcodeHeight = result.height

        val pixels = IntArray(barcodeWidth * barcodeHeight)
        for (y in 0 until barcodeHeight) {
            val offset = y * barcodeWidth
            for (x in 0 until barcodeWidth) {
                pixels[offset + x] = if (result[x + barcodeLeft, y]) {
                    color
                } else {
                    Color.TRANSPARENT
                }
            }
        }

        Bitmap.createBitmap(barcodeWidth, barcodeHeight, Bitmap.Config.ARGB_8888).also {
            it.setPixels(pixels, 0, barcodeWidth, 0, 0, barcodeWidth, barcodeHeight)
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to generate barcode bitmap.")
        null
    }
}
