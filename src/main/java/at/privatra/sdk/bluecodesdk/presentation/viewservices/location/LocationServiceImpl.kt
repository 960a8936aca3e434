package at.privatra.sdk.bluecodesdk.presentation.viewservices.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.extensions.isGooglePlayServicesAvailable
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.AppLifecycleObserver
import at.privatra.sdk.bluecodesdk.rust.dtos.LocationAccuracy
import at.privatra.sdk.bluecodesdk.utils.tryOrNull
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Serves one-shot location requests. getLocation suspends until the fused client delivers a fix
 * that meets the requested accuracy, or falls back to the best fix seen when it times out. Each
 * fix also refreshes countryCodeOfLastKnownLocation through the Geocoder. Updates stop whenever
 * the app leaves the foreground.
 */
class LocationServiceImpl(private val context: Context, private val coroutineScope: CoroutineScope, appLifecycleObserver: AppLifecycleObserver) : LocationService, LifecycleObserver {

    /**
     * Stays null when Play Services is missing at construction, so every safe call through it is
     * skipped.
     */
    private var fusedClient: FusedLocationProviderClient? = null

    /**
     * Gets the country code of the user last known location.
     * If the location is null or the country code cannot be determined, it returns null.
     */
    override var countryCodeOfLastKnownLocation: String? = null

    /**
     * Either fine or coarse permission is enough for this check.
     */
    private fun hasLocationPermission() = ActivityCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_FINE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
        context,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED

    /**
     * Location.accuracy is a radius in meters, and a fix matches when that radius is at or below
     * the threshold. For example, a 45 m fix passes HUNDRED_METERS but fails NEAREST_TEN_METERS.
     * BEST and NEAREST_TEN_METERS share the same 10 m limit.
     */
    private fun matchesAccuracy(location: Location, accuracy: LocationAccuracy): Boolean {
        return when (accuracy) {
            LocationAccuracy.BEST -> location.accuracy <= 10f
            LocationAccuracy.NEAREST_TEN_METERS -> location.accuracy <= 10f
            LocationAccuracy.HUNDRED_METERS -> location.accuracy <= 100f
            LocationAccuracy.KILOMETER -> location.accuracy <= 1000f
            LocationAccuracy.THREE_KILOMETERS -> location.accuracy <= 3000f
            LocationAccuracy.BEST_FOR_NAVIGATION_ACCURACY -> location.accuracy <= 5f
        }
    }

    private fun isLocationProviderEnabled(): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(lm)
    }

    /**
     * Unlike hasLocationPermission, only fine permission counts here. Play Services and an enabled
     * location provider are also required.
     */
    private fun isPreciseLocationAvailable(): Boolean = context.isGooglePlayServicesAvailable() &&
        isLocationServiceEnabled &&
        ActivityCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

    /**
     * Runs from the init collector when the app moves to the background. Cancelling the job
     * triggers the invokeOnCompletion hook in getLocation, which cancels a suspended caller.
     */
    fun dispose() {
        fusedClient?.removeLocationUpdates(fusedLocationCallback)
        job?.cancel()
        job = null
    }

    /**
     * The accuracy is stored in a shared field that the callback reads, so the most recent call
     * decides the threshold for every pending update.
     */
    override suspend fun getLocation(desiredAccuracy: LocationAccuracy): Location? {
        accuracy = desiredAccuracy

        // locationFlow has no replay, so the launched collector only sees values emitted after it
        // subscribes.
        return suspendCancellableCoroutine { continuation ->
            job = coroutineScope.launch {
                // The 7000 ms limit leaves room for about two updates at the 3 s request interval.
                withTimeoutOrNull(7000L) {
                    // The first emission wins. It is either an accurate fix or null when location
                    // is unavailable.
                    locationFlow.take(1).collect { location ->
                        continuation.resume(location)
                    }
                } ?: run {
                    // No accurate fix in time: fall back to the most accurate position collected so far
                    fusedClient?.removeLocationUpdates(fusedLocationCallback)
                    // For example, if 45 m and 30 m fixes were collected under BEST, the caller
                    // gets the 30 m fix. If nothing was collected, the result is null.
                    continuation.resume(inaccuratePositions.minByOrNull { it.accuracy })
                }
            }.also { launched ->
                launched.invokeOnCompletion { cause -> if (cause != null) continuation.cancel(cause) }
            }
            // When the prerequisites fail, this emits null, and the collector above resumes the
            // caller with it.
            startLocationUpdates()
        }
    }

    /**
     * A null result from tryOrNull becomes false. The same applies to the two properties below.
     */
    override val isLocationPermissionGranted get() = tryOrNull {
        hasLocationPermission()
    } ?: false

    override val isLocationServiceEnabled get() = tryOrNull {
        isLocationProviderEnabled()
    } ?: false

    override val isPreciseLocationEnabled get() = tryOrNull {
        isPreciseLocationAvailable()
    } ?: false

    /**
     * Cached fixes only feed the fallback list and are never tested against the accuracy.
     */
    private fun recordLastLocation(location: Location?) {
        if (location != null) {
            inaccuratePositions.add(location)
        }

        updateCountryCode(location)
    }

    /**
     * Each check is evaluated per call, because permissions and settings can change between
     * requests.
     */
    private fun startLocationUpdates() {
        if (!context.isGooglePlayServicesAvailable() ||
            !isLocationServiceEnabled ||
            !isLocationPermissionGranted
        ) {
            coroutineScope.launch {
                locationFlow.emit(null)
                updateCountryCode(null)
            }
            return
        }

        // Clearing the list makes the timeout fallback choose only among fixes from this request.
        inaccuratePositions.clear()

        // Callbacks arrive on the main thread.
        fusedClient?.requestLocationUpdates(
            locationRequest,
            fusedLocationCallback,
            Looper.getMainLooper(),
        )

        // The cached last location can arrive before any fresh update.
        fusedClient?.lastLocation?.addOnSuccessListener { location ->
            recordLastLocation(location)
        }
    }

    private var job: Job? = null
    /**
     * With no subscriber, emit returns immediately and the value is lost.
     */
    internal val locationFlow: MutableSharedFlow<Location?> = MutableSharedFlow()

    /**
     * On TIRAMISU and above the lookup is asynchronous, so the country code is set after this
     * returns; below it, the blocking call runs on the IO dispatcher, also after this returns.
     * Geocoder failures are swallowed and leave the previous value.
     */
    private fun updateCountryCode(location: Location?) {
        // A missing location clears the code instead of keeping a stale one.
        if (location == null) {
            countryCodeOfLastKnownLocation = null
            return
        }

        tryOrNull {
            val geocoder = Geocoder(context)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only the first result is requested, and its countryCode is taken.
                geocoder.getFromLocation(location.latitude, location.longitude, 1) { addresses ->
                    countryCodeOfLastKnownLocation = addresses.firstOrNull()?.countryCode
                }
            } else {
                coroutineScope.launch(Dispatchers.IO) {
                    tryOrNull {
                        @Suppress("DEPRECATION")
                        val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                        countryCodeOfLastKnownLocation = addresses?.firstOrNull()?.countryCode
                    }
                }
            }
        }
    }

    /**
     * This default applies only until the first getLocation call overwrites it.
     */
    private var accuracy: LocationAccuracy = LocationAccuracy.HUNDRED_METERS

    /**
     * Holds fixes that failed the accuracy check, read by the getLocation timeout fallback.
     */
    private val inaccuratePositions: ArrayList<Location> = arrayListOf()

    // targetFrequency = 3s
    private val locationRequest = LocationRequest.Builder(
        Priority.PRIORITY_HIGH_ACCURACY,
        3000L,
    ).build()

    /**
     * Shared across all requests. It unregisters itself once an accurate fix arrives, so a single
     * match ends the updates.
     */
    private val fusedLocationCallback: LocationCallback = object : LocationCallback() {

        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            try {
                // Re-checks the settings on each availability change. If permission or the
                // provider is lost, it stops updates and emits null so a waiting getLocation
                // returns null.
                if (!isLocationServiceEnabled || !isLocationPermissionGranted) {
                    fusedClient?.removeLocationUpdates(this)
                    coroutineScope.launch {
                        locationFlow.emit(null)
                        updateCountryCode(null)
                    }
                } else {
                    super.onLocationAvailability(locationAvailability)
                }
            } catch (e: Exception) {
                Timber.e("Error while getting location availability: $e")
            }
        }

        override fun onLocationResult(locationResult: LocationResult) {
            Timber.i("Location found: ${locationResult.lastLocation}")

            try {
                val location = locationResult.lastLocation
                if (location != null) {
                    // Matching fixes are emitted and stop the updates. Other fixes are kept for
                    // the timeout fallback.
                    if (matchesAccuracy(location, accuracy)) {
                        coroutineScope.launch { locationFlow.emit(location) }
                        fusedClient?.removeLocationUpdates(this)
                    } else {
                        inaccuratePositions.add(location)
                    }

                    // The country code follows every non-null fix, whether or not it matched.
                    updateCountryCode(location)
                }
            } catch (e: Exception) {
                Timber.e("Error while getting location: $e")
            }
        }
    }

    /**
     * The client is created once. Without Play Services, a null is emitted and the country code is
     * cleared.
     */
    init {
        if (context.isGooglePlayServicesAvailable()) {
            this.fusedClient = LocationServices.getFusedLocationProviderClient(context)
        } else {
            coroutineScope.launch {
                locationFlow.emit(null)
                updateCountryCode(null)
            }
        }

        // Every switch of isForeground to false disposes pending work. This collection lasts as
        // long as coroutineScope.
        appLifecycleObserver.isForeground
            .filter { !it }
            .onEach { dispose() }
            .launchIn(coroutineScope)
    }
}
