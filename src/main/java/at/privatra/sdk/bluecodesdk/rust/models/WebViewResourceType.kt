package at.privatra.sdk.bluecodesdk.rust.models

/**
 * Indicates the resource (URL) that should be shown in the WebView.
 *
 * @param value  string value
 */
enum class WebViewResourceType(val value: String) {

    MAIN("main"),

    SETTINGS("settings"),

    CUSTOM("custom"),

    DISCONNECTED("disconnected"),

    NFC("nfc"),

    /**
     * Unknown resource.
     */
    UNKNOWN("unknown");

    /**
     * Lookup is exact and case-sensitive on value, not on the enum name. An unmatched string
     * yields null rather than UNKNOWN. Values must stay unique, because the first match wins.
     */
    companion object {

        /**
         * Return the first enum that matches or null.
         * @param value the value to look for.
         */
        fun firstOrNull(value: String): WebViewResourceType? =
            entries.firstOrNull { it.value == value }
    }
}
