/*
 * Parses one tutorial page from JSON, including two optional buttons that the button parser reads
 * from their own fields.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoTutorialPage(
    val title: String,
    val titleColor: String?,
    val message: String,
    val imageUrl: String?,
    val fontColor: String?,
    val primaryButton: BCTokenDtoTutorialPageButton?,
    val secondaryButton: BCTokenDtoTutorialPageButton?,
) {

    companion object {
        fun fromJson(json: String?): BCTokenDtoTutorialPage? {
            json?.let {
                val jtdvp = JSONObject(json)
                // Only construction is guarded: a missing "body" makes getString throw and the
                // page becomes null, while malformed text throws from the JSONObject constructor
                // above, outside the try.
                return try {
                    // A null title becomes an empty string, so title is never null.
                    BCTokenDtoTutorialPage(
                        title = jtdvp.getNullableString("title") ?: "",
                        titleColor = jtdvp.getNullableString("title_color"),
                        message = jtdvp.getString("body"),
                        imageUrl = jtdvp.getNullableString("image_url"),
                        fontColor = jtdvp.getNullableString("font_color"),
                        primaryButton = BCTokenDtoTutorialPageButton.fromJson(jtdvp.getNullableString("primary_button")),
                        secondaryButton = BCTokenDtoTutorialPageButton.fromJson(jtdvp.getNullableString("secondary_button")),
                    )
                } catch (e: Exception) {
                    null
                }
            }
            return null;
        }
    }
}
