/*
 * Parses a tutorial button from JSON, requiring an action and a label; a failure while reading
 * them yields null instead of an exception.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoTutorialPageButton(
    val title: String,
    val backgroundColor: String?,
    val fontColor: String?,
    val url: String?,
    val action: BCTokenDtoTutorialButtonAction,
) {
    companion object {
        fun fromJson(json: String?): BCTokenDtoTutorialPageButton? {
            json?.let {
                val jtdvpb = JSONObject(json)
                return try {
                    // An unknown action makes byValue throw, which the catch turns into null, as
                    // does a missing "label"; the inner return leaves fromJson directly.
                    BCTokenDtoTutorialButtonAction.byValue(jtdvpb.getString("action"))?.let {
                        return BCTokenDtoTutorialPageButton(
                            action = it,
                            title = jtdvpb.getString("label"),
                            url = jtdvpb.getNullableString("url"),
                            fontColor = jtdvpb.getNullableString("font_color"),
                            backgroundColor = jtdvpb.getNullableString("background_color"),
                        )
                    }
                } catch (e: Exception) {
                    null
                }
            }
            return null;
        }
    }
}
