/*
 * Supplies a one-shot device location to suspending callers, using the fused location provider
 * only when Google Play services is available. getLocation subscribes to a shared relay with a
 * seven-second timeout, then requestLastLocation either pushes null into the relay or asks for the
 * last known location. A null last location starts live updates, whose callback pushes the first
 * result and then unregisters itself. The relay is the state all paths share: each emission
 * completes whichever callers are waiting, so a caller must be subscribed before the request is
 * made.
 */
package at.privatra.sdk.ui.presentation.viewservices.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.presentation.extensions.isGooglePlayServicesAvailable
import at.privatra.sdk.ui.utils.rx.Nullable
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

internal class LocationServiceImpl(private val context: Context) :
    LocationService, LifecycleObserver {

    private var locationClient: FusedLocationProviderClient? = null

    /**
     * Used only when the last known location is null: high accuracy, updates about every 5000 ms
     * and no faster than every 2000 ms.
     */
    private val locationRequest = LocationRequest().apply {
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        interval = 5000
        fastestInterval = 2000
    }

    /**
     * Removes itself after the first result, so live updates yield a single location; it pushes
     * null when the provider reports location as unavailable.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            Timber.i("Location found: ${locationResult?.lastLocation}")
            locationRelay.accept(Nullable(locationResult?.lastLocation))
            locationClient?.removeLocationUpdates(this)
        }

        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            if (!locationAvailability.isLocationAvailable) {
                locationClient?.removeLocationUpdates(this)
                locationRelay.accept(Nullable(null))
            } else {
                super.onLocationAvailability(locationAvailability)
            }
        }
    }

    /**
     * Replays nothing, so only callers already subscribed at the moment of an emission receive it.
     */
    private val locationRelay: PublishRelay<Nullable<Location>> = PublishRelay.create<Nullable<Location>>()

    init {
        if (context.isGooglePlayServicesAvailable()) {
            locationClient = LocationServices.getFusedLocationProviderClient(context)
        } else {
            locationRelay.accept(Nullable(null))
        }
    }

    /**
     * Requires Play services, both location providers enabled and coarse-location permission; if
     * any check fails, waiting callers get null at once.
     */
    private fun requestLastLocation() {
        if (context.isGooglePlayServicesAvailable() &&
            isLocationServiceEnabled() &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            locationClient?.lastLocation?.addOnSuccessListener { location ->
                deliverLocation(location)
            }
        } else {
            locationRelay.accept(Nullable(null))
        }
    }

    /**
     * Subscribing before calling requestLastLocation means a null pushed synchronously by the
     * failed checks still reaches this caller; take(1) ends the subscription after the first
     * value.
     */
    override suspend fun getLocation(): Location? =
        suspendCoroutine {
            locationRelay.timeout(
                7,
                TimeUnit.SECONDS,
                Observable.create(TimeoutSubscriber(it))
            ).take(1).subscribe(LocationConsumer(it))
            requestLastLocation()
        }

    private class LocationConsumer(private val continuation: Continuation<Location?>) :
        Consumer<Nullable<Location>> {
        override fun accept(it: Nullable<Location>) {
            continuation.resume(it.value)
        }
    }

    /**
     * Used as timeout fallback: resumes with no location when none arrived in time.
     */
    private class TimeoutSubscriber(private val continuation: Continuation<Location?>) :
        ObservableOnSubscribe<Nullable<Location>> {
        /**
         * Runs only when nothing arrived within 7 seconds and resumes with null; it emits nothing,
         * so LocationConsumer is not called afterwards.
         */
        override fun subscribe(it: ObservableEmitter<Nullable<Location>>) {
            continuation.resume(null)
        }
    }

    /**
     * True only when both the GPS and network providers are on; for example, GPS on with network
     * off gives false.
     */
    override fun isLocationServiceEnabled(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gpsEnabled && networkEnabled
    }

    /**
     * A cached location goes straight to the relay; null instead starts live updates on the
     * calling thread's looper, answered through locationCallback.
     */
    private fun deliverLocation(location: Location?) {
        if (location != null) {
            Timber.i("Location set: $location")
            locationRelay.accept(Nullable(location))
        } else {
            locationClient?.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.myLooper()
            )
        }
    }
}
