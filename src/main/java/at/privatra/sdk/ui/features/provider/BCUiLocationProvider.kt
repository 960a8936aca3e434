/*
 * Every request answers through a success callback or through an error callback that gets a
 * BCUiError.
 */
package at.privatra.sdk.ui.features.provider

import android.location.Location
import at.privatra.sdk.bluecodesdk.business.models.BCUiError

/**
 * The device location with the permission and location-service prompts it needs.
 */
interface BCUiLocationProvider {
    /**
     * forceLocationRequest comes after both callbacks, so callers cannot use trailing lambda
     * syntax here.
     */
    fun getLocation(success: (location: Location) -> Unit, error: (error: BCUiError) -> Unit, forceLocationRequest: Boolean)

    fun requestLocationPermission(success: () -> Unit, error: (error: BCUiError) -> Unit)

    fun requestLocationService(success: () -> Unit, error: (error: BCUiError) -> Unit)
}
