package at.privatra.sdk.bluecodesdk.rust.dtos

import android.location.Location

internal fun Location.toDto(): SetLocationDto {
    return SetLocationDto(
        latitude = latitude,
        longitude = longitude,
        // accuracy in meters, scaled by roughly 111,111 m per degree
        accuracy = accuracy.toDouble() / 111_111
    )
}
