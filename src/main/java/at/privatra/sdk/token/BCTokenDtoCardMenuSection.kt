/*
 * Builds a card menu section from JSON text. Scalar fields are read directly, and each entry of
 * the nested "items" object is parsed into a BCTokenDtoCardMenuSectionItem stored under its key.
 * The "items_order" array is copied into a list of keys, since the items HashMap keeps no order of
 * its own and itemsOrder holds the sequence as given in the JSON.
 */
package at.privatra.sdk.token

import java.util.HashMap
import java.util.LinkedList

import org.json.JSONException
import org.json.JSONObject

data class BCTokenDtoCardMenuSection(

    val label: String?,

    val privatraId: String?,

    val iconUrl: String?,

    val itemsOrder: LinkedList<String>?,

    val items: HashMap<String, BCTokenDtoCardMenuSectionItem>?,

    val reference: String?,

    val limit: String?,

    val currencyCode: String?,

    val contractId: String?) {

    companion object {

        @Throws(JSONException::class)
        fun fromJson(json: String?): BCTokenDtoCardMenuSection? {
            load@run {
                json?.let {
                    val objectFromJson = JSONObject(json)

                    val label = objectFromJson.getNullableString("label")
                    val privatraId = objectFromJson.getNullableString("privatra_id")
                    val iconUrl = objectFromJson.getNullableString("icon")
                    val reference = objectFromJson.getNullableString("reference")
                    val limit = objectFromJson.getNullableString("limit")
                    val currencyCode = objectFromJson.getNullableString("currency")
                    val contractId = objectFromJson.getNullableString("contract_id")

                    val items = HashMap<String, BCTokenDtoCardMenuSectionItem>()
                    val menuItemsJson = objectFromJson.getJSONObject("items")
                    // Each key becomes the itemId of its item. Entries whose parse returns null
                    // are left out of the map, so items may hold fewer keys than itemsOrder lists.
                    menuItemsJson.keys().forEach { itemId ->
                        val itemDtoJson = menuItemsJson.getString(itemId)
                        BCTokenDtoCardMenuSectionItem.fromJson(itemId, itemDtoJson)?.also {
                            items[itemId] = it
                        }
                    }

                    val itemsOrder = LinkedList<String>()
                    val itemsOrderJson = objectFromJson.getJSONArray("items_order")
                    for (i in 0 until itemsOrderJson.length()) {
                        // Each element is stored by its string form in array order; for example
                        // ["b","a"] gives the list b, a.
                        itemsOrder.add(i, itemsOrderJson[i].toString())
                    }

                    // This return exits fromJson itself, so the null below is reached only when
                    // json is null.
                    return BCTokenDtoCardMenuSection(
                        label,
                        privatraId,
                        iconUrl,
                        itemsOrder,
                        items,
                        reference,
                        limit,
                        currencyCode,
                        contractId
                    )
                }
            }
            return null
        }

    }
}
