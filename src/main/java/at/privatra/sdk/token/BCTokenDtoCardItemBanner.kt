/*
 * Builds a card banner from a JSON object string: a label, a banner type and a list of actions.
 * Each element of the optional actions array is handed on as a string to the action parser. Null
 * input returns null.
 */
package at.privatra.sdk.token

import org.json.JSONObject
import java.util.LinkedList

data class BCTokenDtoCardItemBanner (


    val label : String?,
    var bannerType : String?,
    val actions : List<BCTokenDtoCardItemAction>?

) {

    companion object {
        fun fromJson(json : String?) : BCTokenDtoCardItemBanner? {

            if(json != null) {
                val jsonObject = JSONObject(json)

                val label = jsonObject.getNullableString("label")
                var bannerType = jsonObject.getNullableString("banner_type")


                // The list starts empty, so a banner without an actions array gets an empty list,
                // not null.
                val actions = LinkedList<BCTokenDtoCardItemAction>()
                var jsonObjectActions = jsonObject.optJSONArray("actions")

                if(jsonObjectActions != null) {

                    for (i in 0 until jsonObjectActions.length()) {

                        val action = BCTokenDtoCardItemAction.fromJson(jsonObjectActions.getString(i))
                        // Elements whose parse yields null are dropped, so the list can be shorter
                        // than the array.
                        if(action != null) {
                            actions.add(action)
                        }

                    }
                }
                return BCTokenDtoCardItemBanner(label,bannerType,actions)
            }
            return null
        }
    }
}
