/*
 * Parses an optional JSON string into a security-mode holder and reports whether that mode is
 * signature.
 */
package at.privatra.sdk.token

import org.json.JSONException
import org.json.JSONObject

internal data class BCTokenDtoSecurityMode(val mode: String?) {
    companion object {
        /**
         * Malformed JSON makes the JSONObject constructor throw; null input returns null without
         * any parsing.
         */
        @Throws(JSONException::class)
        fun fromJson(json: String?): BCTokenDtoSecurityMode? =
            json?.let {
                val data = JSONObject(it)
                @Suppress("ElvisUsages")
                return BCTokenDtoSecurityMode(data.optNullableString("mode"))
            }
    }

    /**
     * The comparison is exact and case-sensitive: "signature" gives true, while "Signature" or a
     * null mode gives false.
     */
    val isSignature: Boolean
        get() = mode == "signature"
}
