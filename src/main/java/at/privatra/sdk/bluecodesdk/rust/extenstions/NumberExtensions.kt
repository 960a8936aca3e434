package at.privatra.sdk.bluecodesdk.rust.extenstions

import android.content.res.Resources
import android.util.TypedValue
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

/**
 * Converts a device independent pixel (dp) value to pixels (px)
 */
val Number.toDevicePx: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()

/**
 * Converts a pixel (px) value to device independent pixels (dp)
 */
val Number.toDpi: Int
    get() {
        val displayMetrics = Resources.getSystem().displayMetrics
        // Adding 0.5 before truncating rounds non-negative values to the nearest dp. Example: 101
        // px at density 2 gives 50.5 + 0.5, which is 51.
        return ((this.toFloat() / displayMetrics.density) + 0.5f).toInt()
    }

/**
 * Calculates the number of fraction digits of the number.
 * The number will be expected to be a power of 10.
 * i.e 100 would return 2; 1000 would return 3
 */
val Int.fractionDigits: Int
    get() {
        // The result is truncated, so 150 also gives 2, and 1 gives 0. Zero gives log10 =
        // -Infinity, which toInt turns into Int.MIN_VALUE.
        return log10(this.toDouble()).toInt()
    }

fun Double.formatAmount(
    currencySymbol: String?,
    currencyCode: String,
    maximumFractionDigits: Int = 2
): String {
    return NumberFormat.getCurrencyInstance(
        Locale.getDefault().run {
            // Austrian German is formatted with German-Germany conventions, and the variant is
            // kept.
            if (language == "de" && country == "AT") {
                Locale(language, "DE", variant)
            } else {
                this
            }
        }
    ).apply {
        // 0.0 prints with no fraction digits. Every other amount always shows
        // maximumFractionDigits digits.
        minimumFractionDigits = if (this@formatAmount == 0.0) 0 else maximumFractionDigits
        this.maximumFractionDigits = maximumFractionDigits
        currency = Currency.getInstance(currencyCode)
        // The symbols getter returns a copy, so the edited symbols must be assigned back.
        if (currencySymbol != null && this is DecimalFormat) {
            val dfs = decimalFormatSymbols
            dfs.currencySymbol = currencySymbol
            decimalFormatSymbols = dfs
        }
    }.format(this)
}

fun Int.formatAmount(
    currencySymbol: String?,
    currencyCode: String,
    maximumFractionDigits: Int = 2
): String {
    // Converts minor units to major units. Example: 1234 with 2 digits becomes 12.34.
    return (this / 10.0.pow(maximumFractionDigits.toDouble()))
        .formatAmount(currencySymbol, currencyCode, maximumFractionDigits)
}
