/*
 * Parses a card layout row from a JSON object string into a description label, a value label, a
 * layout type and its actions. Actions follow the same path as in the banner parser: the optional
 * array is walked by index, and each element's string goes to the action parser, which drops
 * nothing but null input.
 */
package at.privatra.sdk.token

import org.json.JSONObject
import java.util.LinkedList

data class BCTokenDtoCardItemLayout (


    val descriptionLabel : String?,
    val valueLabel : String?,
    var layoutType : String?,
    val actions : List<BCTokenDtoCardItemAction>?

) {

    companion object {
        fun fromJson(json : String?) : BCTokenDtoCardItemLayout? {

            if(json != null) {
                val jsonObject = JSONObject(json)

                val descriptionLabel = jsonObject.getNullableString("description_label")
                val valueLabel = jsonObject.getNullableString("value_label")
                var layoutType = jsonObject.getNullableString("layout_type")

                val actions = LinkedList<BCTokenDtoCardItemAction>()
                var jsonObjectActions = jsonObject.optJSONArray("actions")

                // optJSONArray yields null for a missing or non-array key, so actions stays an
                // empty list instead of failing.
                if(jsonObjectActions != null) {

                    for (i in 0 until jsonObjectActions.length()) {

                        val action = BCTokenDtoCardItemAction.fromJson(jsonObjectActions.getString(i))
                        if(action != null) {
                            actions.add(action)
                        }

                    }
                }
                return BCTokenDtoCardItemLayout(descriptionLabel,valueLabel,layoutType,actions)
            }
            return null
        }
    }
}
