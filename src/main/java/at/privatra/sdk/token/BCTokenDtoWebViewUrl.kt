/*
 * Reads "webview_url" from JSON; null input yields null, while any parsed object yields an
 * instance, possibly with a null url.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoWebViewUrl(
    val url: String?,
) {
    companion object {
        fun fromJson(json: String?): BCTokenDtoWebViewUrl? {
            json?.let {
                val jtdvu = JSONObject(json)
                return BCTokenDtoWebViewUrl(url = jtdvu.getNullableString("webview_url"))
            }
            return null;
        }
    }

}
