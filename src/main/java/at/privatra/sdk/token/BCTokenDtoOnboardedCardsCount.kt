/*
 * Turns an optional JSON string into a card-count holder; a null input gives null.
 */
package at.privatra.sdk.token

import org.json.JSONObject

internal data class BCTokenDtoOnboardedCardsCount(val count: Int?) {
    companion object {
        fun fromJson(json: String?): BCTokenDtoOnboardedCardsCount? {
            return json ?.let {
                val data = JSONObject(it)
                // getInt throws JSONException when count is missing or not numeric, so an object
                // built here never has a null count.
                @Suppress("ElvisUsages")
                return BCTokenDtoOnboardedCardsCount(
                    count = data.getInt("count")
                )
            }
        }
    }
}
