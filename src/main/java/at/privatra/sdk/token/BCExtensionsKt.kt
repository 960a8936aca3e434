/*
 * Helpers for reading JSON and transliterating text.
 */
package at.privatra.sdk.token

import org.json.JSONObject

@Suppress("TooGenericExceptionCaught")
internal fun JSONObject.optNullableString(name: String): String? {
    // Any exception from getString, such as a missing key, yields null.
    return try {
        getString(name)
    } catch (e: Exception) {
        null
    }
}

internal fun String.replaceUmlauts(): String {
    // Umlauts are transliterated and keep their case: "Ärger" becomes "Aerger". ß is left
    // unchanged.
    return replace("ä", "ae")
        .replace("ö", "oe")
        .replace("ü", "ue")
        .replace("Ä", "Ae")
        .replace("Ö", "Oe")
        .replace("Ü", "Ue")
}
