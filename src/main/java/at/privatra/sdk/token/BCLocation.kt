/*
 * Holds a position that Gson maps from JSON and turns into request parameters.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

data class BCLocation (
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("accuracy")
    val accuracy: Double
) {
    /**
     * Map keys match the JSON names, with the values boxed as Doubles.
     */
    fun toRequestParamsMap(): Map<String, Any> {
        return mapOf(
            "latitude" to latitude,
            "longitude" to longitude,
            "accuracy" to accuracy
        )
    }
}
