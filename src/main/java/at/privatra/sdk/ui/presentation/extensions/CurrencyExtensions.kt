package at.privatra.sdk.ui.presentation.extensions

import at.privatra.sdk.ui.business.models.Currency
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Format a float amount number for display by locale.
 */
fun Currency.formatAmount(amount: Float) = formatAmount((amount * 100).toLong())

/**
 * Format an int amount number for display by locale.
 * Note that Currency amount is in cents.
 */
fun Currency.formatAmount(amount: Int) = formatAmount(amount.toLong())

/**
 * Format an amount number for display by locale.
 * Note that Currency amount is in cents.
 */
fun Currency.formatAmount(amount: Long): String? {
    // Int.MIN_VALUE marks a missing amount, which gives null instead of a formatted string.
    if (amount == Int.MIN_VALUE.toLong()) return null

    var defaultLocale = Locale.getDefault()

    // de_AT is formatted with the de_DE currency pattern.
    if (defaultLocale.language == "de" && defaultLocale.country == "AT") {
        defaultLocale = Locale(defaultLocale.language, "DE", defaultLocale.variant)
    }
    val numberFormat = NumberFormat.getCurrencyInstance(defaultLocale)

    // Zero shows no decimals, e.g. "€0"; other amounts always show two, e.g. 150 cents becomes
    // "€1.50".
    numberFormat.minimumFractionDigits = if (amount == 0L) 0 else 2
    numberFormat.maximumFractionDigits = 2
    numberFormat.currency = java.util.Currency.getInstance(currencyCode)
    // The custom symbol takes effect only after the modified symbols are set back on the format,
    // because the getter returns a copy.
    currencySymbol?.let {
        ((numberFormat as? DecimalFormat)?.decimalFormatSymbols)?.let { dfs ->
            dfs.currencySymbol = currencySymbol
            (numberFormat as? DecimalFormat)?.decimalFormatSymbols = dfs
        }
    }

    return numberFormat.format(amount / 100.0)
}
