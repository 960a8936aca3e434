/*
 * Turns one menu item's JSON text into a BCTokenDtoCardMenuSectionItem, with the item id supplied
 * by the caller rather than read from the JSON. The layout and banner fields are read as strings
 * and passed to their own fromJson parsers before the item is constructed.
 */
package at.privatra.sdk.token

import org.json.JSONException
import org.json.JSONObject

data class BCTokenDtoCardMenuSectionItem(

    val itemId: String?,

    val layout: BCTokenDtoCardItemLayout?,

    val banner: BCTokenDtoCardItemBanner?,

    val iconUrl: String?,

    val menuItemUrl: String?,

    val label: String?,

    val value: String?) {

    companion object {

        @Throws(JSONException::class)
        fun fromJson(itemId: String?, json: String?): BCTokenDtoCardMenuSectionItem? {
            load@run {
                json?.let {
                    val objectFromJson = JSONObject(json)

                    val layout = objectFromJson.getNullableString("layout")
                    val banner = objectFromJson.getNullableString("banner")
                    val iconUrl = objectFromJson.getNullableString("icon")
                    val menuItemUrl = objectFromJson.getNullableString("url")
                    val label = objectFromJson.getNullableString("label")
                    val value = objectFromJson.getNullableString("value")

                    return BCTokenDtoCardMenuSectionItem(
                        itemId,
                        BCTokenDtoCardItemLayout.fromJson(layout),
                        BCTokenDtoCardItemBanner.fromJson(banner),
                        iconUrl,
                        menuItemUrl,
                        label,
                        value)
                }
            }
            return null
        }

    }
}
