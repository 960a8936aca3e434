/*
 * Parses a card menu from a JSON object string into one wallet section and a list of card
 * sections. Each section is parsed by the section parser from its string form.
 */
package at.privatra.sdk.token

import org.json.JSONObject

data class BCTokenDtoCardMenu (


    val walletSection : BCTokenDtoCardMenuSection?,
    val cardSection : List<BCTokenDtoCardMenuSection>?


) {
    companion object {
        fun fromJson(json : String?) : BCTokenDtoCardMenu? {

            if(json != null) {
                val jsonObject = JSONObject(json)


                var walletSection = BCTokenDtoCardMenuSection.fromJson(jsonObject.getNullableString("wallet"))

                var cardSection : List<BCTokenDtoCardMenuSection>? = null

                // a single "card" entry takes precedence over a "cards" array
                if(jsonObject.has("card")) {
                    // A single card becomes a one-element list; if its parse yields null,
                    // cardSection stays null.
                    cardSection = BCTokenDtoCardMenuSection.fromJson(jsonObject.getNullableString("card"))?.let { listOf(it) }
                } else if(jsonObject.has("cards")) {
                    // getJSONArray throws if "cards" is not an array, unlike optJSONArray in the
                    // item parsers.
                    val jsonObjectCards = jsonObject.getJSONArray("cards")
                    val cardsList = ArrayList<BCTokenDtoCardMenuSection>()

                    for (i in 0 until jsonObjectCards.length()) {
                        BCTokenDtoCardMenuSection.fromJson(jsonObjectCards.getString(i))?.let { cardsList.add(it) }
                    }
                    // With neither key present, cardSection stays null; a cards array with no
                    // parsable entries gives an empty list.
                    cardSection = cardsList
                }
                return BCTokenDtoCardMenu(walletSection,cardSection)
            }
            return null
        }
    }

}
