/*
 * Turns a JSON string into a tutorial: each "pages" element is parsed as a page, rejected pages
 * are skipped, and the two pagination colours are read alongside.
 */
package at.privatra.sdk.token

import org.json.JSONObject
import java.util.LinkedList

data class BCTokenDtoTutorial(
    val pages: LinkedList<BCTokenDtoTutorialPage>,
    val paginationPrimaryColor: String?,
    val paginationSecondaryColor: String?,
) {

    companion object {
        fun fromJson(json: String?): BCTokenDtoTutorial? {
            json?.let {
                val jtdv = JSONObject(json)

                val pages = LinkedList<BCTokenDtoTutorialPage>();
                val jsonPages = jtdv.getJSONArray("pages")
                for (i in 0..<jsonPages.length()) {
                    // Elements are serialised back to text for the page parser; with three entries
                    // and one rejected, the list holds two, in their original order.
                    BCTokenDtoTutorialPage.fromJson(jsonPages.get(i).toString())?.let {
                        pages.add(it)
                    }
                }
                val primaryTint = jtdv.getNullableString("pagination_indicator_primary_color")
                val secondaryTint = jtdv.getNullableString("pagination_indicator_secondary_color")
                return BCTokenDtoTutorial(pages, primaryTint, secondaryTint)
            }
            return null;
        }
    }
}
