/*
 * Parses a card action (label, link and action type) from a JSON object string; null input returns
 * null, and malformed JSON makes the JSONObject constructor throw.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoCardItemAction (


    val label : String?,
    val url : String?,
    var actionType : String?


) {

    /*
    { "label" : "Text" , "url" : "http://link.example", "action_type" : "POSITIVE" }
     */
    companion object {
        fun fromJson(json : String?) : BCTokenDtoCardItemAction? {

            if(json != null) {
                val jsonObject = JSONObject(json)

                val label = jsonObject.getNullableString("label")
                val url = jsonObject.getNullableString("url")
                var actionType = jsonObject.getNullableString("action_type")

                // All three fields are String?, so swapping the argument order here would compile
                // and silently mix up the values.
                return BCTokenDtoCardItemAction(label,url,actionType)
            }
            return null
        }
    }

}
