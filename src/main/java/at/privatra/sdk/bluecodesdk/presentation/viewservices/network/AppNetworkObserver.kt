/*
 * Tracks whether a default network is available. ConnectivityManager callbacks write into a state
 * flow that starts as false. Collectors of isNetworkConnected get that state through a 500 ms
 * debounce, so quick lost/available flips settle before they are emitted.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce

/**
 * Observes the state of the network connection
 */
class AppNetworkObserver(context: Context) {
    private val networkState = MutableStateFlow(false)
    private val debouncedConnected = networkState.debounce(500)

    init {
        val connectivityManagerCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networkState.value = true
            }

            override fun onLost(network: Network) {
                networkState.value = false
            }
        }

        with(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager) {
            registerDefaultNetworkCallback(connectivityManagerCallback)
        }
    }

    /**
     *  Returns the current network connection Type as String.
     */
    fun getNetworkConnectedDto(): String {
        // Reads the raw current value rather than the debounced flow, so it can differ from what
        // collectors last saw for up to 500 ms.
        return if (networkState.value) "wifi" else "offline"
    }

    fun isNetworkConnected(): Flow<Boolean> = debouncedConnected
}
