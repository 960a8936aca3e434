package at.privatra.sdk.bluecodesdk.public_.provider

import android.location.Location

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.rust.dtos.LocationAccuracy

import java.io.Serializable

/**
 * Extends Serializable. getLocation takes default arguments, so callers may omit desiredAccuracy,
 * which falls back to HUNDRED_METERS, and forceLocationRequest, which falls back to true. Because
 * forceLocationRequest comes after the two callbacks, callers who use the default accuracy must
 * pass the callbacks as named arguments. Each method reports its outcome only through its success
 * or error callback, and exactly one should be called.
 */
public interface BCUiLocationProvider : Serializable {

    /**
     * Get the users [Location].
     *
     * This api should handle location service and permission checking itself to avoid unnecessary double checks by dispusing-sdk.
     *
     * @param desiredAccuracy - The desired accuracy that the device services should try to match for the location.
     * @param success - Callback to be called when the location has been received.
     * @param error - Callback to be called if the location could not be received for any reason.
     */
    public fun getLocation(
        desiredAccuracy: LocationAccuracy = LocationAccuracy.HUNDRED_METERS,
        success: (location: Location) -> Unit,
        error: (error: BCUiError) -> Unit,
        forceLocationRequest: Boolean = true,
    )

    /**
     * Request the location permission from the user.
     */
    public fun requestLocationPermission(success: () -> Unit, error: (error: BCUiError) -> Unit)

    /**
     * Request the user to enable the location service.
     */
    public fun requestLocationService(success: () -> Unit, error: (error: BCUiError) -> Unit)
}
