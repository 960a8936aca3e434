/*
 * Holds one telemetry record that Gson serialises under the names given in each SerializedName
 * annotation. A shorter constructor stamps the current time and leaves id and the location fields
 * null. toMap exposes the same fields as a map keyed by those names.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class TelemetryDataDto(
    @SerializedName("id")
    val id: String?,
    @SerializedName("eventType")
    val eventType: String,
    @SerializedName("rawData")
    val rawData: String?,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("longitude")
    val longitude: Double?,
    @SerializedName("latitude")
    val latitude: Double?,
    @SerializedName("accuracy")
    val accuracy: Double?,
    @SerializedName("sourceType")
    val sourceType: String?,
    @SerializedName("platform")
    val platform: String?,
    @SerializedName("sdkVersion")
    val sdkVersion: String?
) {
    /**
     * The timestamp comes from System.currentTimeMillis, in milliseconds since the epoch, at the
     * moment of construction. Create the object when the event happens, because building it later
     * shifts the recorded time.
     */
    constructor(
        eventType: String,
        rawData: String?,
        sourceType: String?,
        platform: String?,
        sdkVersion: String?,
    ) : this(
        id = null,
        eventType = eventType,
        rawData = rawData,
        timestamp = System.currentTimeMillis(),
        longitude = null,
        latitude = null,
        accuracy = null,
        sourceType = sourceType,
        platform = platform,
        sdkVersion = sdkVersion,
    )

    /**
     * Keys match the serialised names. Null fields stay in the map as null entries instead of
     * being left out.
     */
    fun toMap(): Map<String, Any?> {
        val map = mapOf(
            "id" to id,
            "eventType" to eventType,
            "rawData" to rawData,
            "timestamp" to timestamp,
            "longitude" to longitude,
            "latitude" to latitude,
            "accuracy" to accuracy,
            "sourceType" to sourceType,
            "platform" to platform,
            "sdkVersion" to sdkVersion,
        )
        return map
    }
}
