/*
 * Wraps telemetry records in a list under the key data. The secondary constructor builds a
 * one-element list from a single event, and toMap converts each record through
 * TelemetryDataDto.toMap.
 */
package at.privatra.sdk.bluecodesdk.rust.dtos

import com.google.gson.annotations.SerializedName

data class TelemetryRequestDto(
    @SerializedName("data")
    val data: List<TelemetryDataDto>
) {
    constructor(
        eventType: String,
        rawData: String?,
        sourceType: String?,
        platform: String?,
        sdkVersion: String?,
    ) : this(
        data = listOf(
            TelemetryDataDto(
                eventType = eventType,
                rawData = rawData,
                sourceType = sourceType,
                platform = platform,
                sdkVersion = sdkVersion
            )
        )
    )

    fun toMap(): Map<String, Any?> {
        // An empty data list gives a map holding an empty list, not a missing key.
        return mapOf("data" to data.map { it.toMap() })
    }
}
