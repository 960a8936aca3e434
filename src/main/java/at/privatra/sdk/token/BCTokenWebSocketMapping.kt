package at.privatra.sdk.token

import org.json.JSONArray

/**
 * Sorts the inner arrays by meta.id of the object at index 1 of each. Every element must itself be
 * a JSONArray, or getJSONArray throws.
 */
internal fun JSONArray.sortByMetaDataId(): JSONArray {
    val list = mutableListOf<JSONArray>()
    // Create a list of arrays so we can apply the compare method
    for (i in 0 until this.length()) {
        list.add(this.getJSONArray(i))
    }
    // With zero or one element, the order is kept as is.
    if (list.size > 1) {
        list.sortWith(Comparator { o1, o2 ->
            // Retrieve the meta.id values from both json arrays to compare.
            // An array without an id sorts first; the sort is stable, so those keep their order.
            compareValues(
                try {
                    o1.getJSONObject(1).getJSONObject("meta").getLong("id")
                } catch (e: Exception) {
                    Long.MIN_VALUE
                },
                try {
                    o2.getJSONObject(1).getJSONObject("meta").getLong("id")
                } catch (e: Exception) {
                    Long.MIN_VALUE
                },
            )
        })
    }
    return JSONArray(list)
}
