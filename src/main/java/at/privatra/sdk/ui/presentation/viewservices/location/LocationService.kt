/*
 * Declares location access: getLocation suspends and needs a coroutine, while
 * isLocationServiceEnabled answers at once.
 */
package at.privatra.sdk.ui.presentation.viewservices.location

import android.location.Location

/**
 * The device's current location, null when it cannot be had.
 */
internal interface LocationService {
    suspend fun getLocation(): Location?

    fun isLocationServiceEnabled(): Boolean
}
