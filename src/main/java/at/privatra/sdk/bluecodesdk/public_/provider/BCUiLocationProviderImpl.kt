/*
 * Answers location and permission requests through callbacks rather than return values.
 * getLocation first checks the forced default, then either reads the position at once or, when
 * forcing, goes through requestPermission. requestPermission calls back immediately if the
 * permission is already granted; otherwise it raises a PermissionRequest and waits for its result.
 * In getLocation every failure path ends in deliverDefaultLocation, so the caller gets the
 * configured default if one exists and BCUiLocationPermissionError if not. The position is read
 * inside the supplied coroutine scope, so those callbacks run wherever that scope dispatches.
 */
package at.privatra.sdk.bluecodesdk.public_.provider

import android.Manifest
import android.app.Application
import android.location.Location

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiLocationPermissionError
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.extensions.openLocationSystemSettings
import at.privatra.sdk.bluecodesdk.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.location.LocationService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest.PermissionResult
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.bluecodesdk.rust.dtos.LocationAccuracy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.component.inject

/**
 * The SDK's own location provider: asks for the location permission through the permission
 * requests the privatra screen collects, reads the position from the LocationService and falls
 * back to the configured default location when no real one is available.
 */
internal class BCUiLocationProviderImpl(
    private val context: Application,
    private val permissionRequests: ViewRequestImpl<PermissionRequest>,
    private val coroutineScope: CoroutineScope,
    private val permissionService: PermissionService,
) : BCUiLocationProvider, KoinComponent {

    /**
     * Resolved lazily through Koin on first access; config is read on every call rather than
     * cached here.
     */
    private val settingsRepository: SettingsRepository by inject()
    private val locationService: LocationService by inject()

    override fun getLocation(
        desiredAccuracy: LocationAccuracy,
        success: (location: Location) -> Unit,
        error: (error: BCUiError) -> Unit,
        forceLocationRequest: Boolean,
    ) {
        // A forced default location skips the permission request and the location service.
        if (settingsRepository.config.forceDefaultLocation) {
            deliverDefaultLocation(success, error)
            return
        }
        // Shared by both branches below. launch returns at once, so getLocation returns before any
        // callback runs; the trailing Unit gives the lambda the type () -> Unit instead of () ->
        // Job.
        val readLocation = {
            coroutineScope.launch {
                // The elvis applies only when the service returns null, because success returns
                // Unit. Example: a null position with a configured default calls success(default);
                // with neither, error(BCUiLocationPermissionError).
                locationService.getLocation(desiredAccuracy)?.let(success) ?: deliverDefaultLocation(success, error)
            }
            Unit
        }
        // Without forcing, no permission is asked for; the last position or the default is used.
        if (!forceLocationRequest) {
            readLocation()
        } else {
            // When forcing, a denied permission or a switched-off location service both fall back
            // to the default location rather than failing outright.
            requestPermission(
                success = {
                    if (locationService.isLocationServiceEnabled) readLocation() else deliverDefaultLocation(success, error)
                },
                error = { deliverDefaultLocation(success, error) },
            )
        }
    }

    override fun requestLocationPermission(success: () -> Unit, error: (error: BCUiError) -> Unit) {
        requestPermission(success, error)
    }

    /**
     * With the permission granted but the service switched off, the system's location settings
     * are opened and the request ends with an error.
     */
    override fun requestLocationService(success: () -> Unit, error: (error: BCUiError) -> Unit) {
        requestPermission(
            success = {
                if (locationService.isLocationServiceEnabled) {
                    success()
                } else {
                    context.openLocationSystemSettings()
                    error(BCUiLocationPermissionError)
                }
            },
            error = error,
        )
    }

    /**
     * Raises no request when the permission is already granted; otherwise the outcome arrives
     * later through the request's result callback, and any result other than GRANTED counts as a
     * denial.
     */
    private fun requestPermission(success: () -> Unit, error: (error: BCUiError) -> Unit) {
        if (permissionService.isPermissionGranted(context, PermissionService.PERMISSION_LOCATION)) {
            success()
            return
        }
        permissionRequests.raise(
            PermissionRequest(
                permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                result = { result ->
                    if (result == PermissionResult.GRANTED) success() else error(BCUiLocationPermissionError)
                },
            )
        )
    }

    private fun deliverDefaultLocation(success: (location: Location) -> Unit, error: (error: BCUiError) -> Unit) {
        // The default is the only success path here, so a missing default turns a disabled service
        // or an absent fix into the permission error too.
        settingsRepository.config.defaultLocation?.let(success) ?: error(BCUiLocationPermissionError)
    }
}
