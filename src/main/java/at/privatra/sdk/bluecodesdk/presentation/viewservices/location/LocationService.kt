/*
 * Exposes location permission and service state, precision, the last known location's country
 * code, and a suspending fix at a requested accuracy.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.location

import android.location.Location
import at.privatra.sdk.bluecodesdk.rust.dtos.LocationAccuracy

interface LocationService {
    val isLocationPermissionGranted: Boolean
    val isLocationServiceEnabled: Boolean
    val isPreciseLocationEnabled: Boolean
    val countryCodeOfLastKnownLocation: String?
    suspend fun getLocation(desiredAccuracy: LocationAccuracy): Location?
}
