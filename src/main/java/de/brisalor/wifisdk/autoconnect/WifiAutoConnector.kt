package de.brisalor.wifisdk.autoconnect

import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build

import androidx.annotation.RequiresApi

import de.brisalor.wifisdk.autoconnect.storage.NetworkStorage
import de.brisalor.wifisdk.autoconnect.storage.StoredNetwork

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.transformLatest

/**
 * This class provides the functionality to automatically connect to a list of Wi-Fi networks using
 * platform specific system APIs.
 *
 * @param context The application context
 * @param networks The WIFI networks that should be automatically connected to.
 */
class WifiAutoConnector(context: Context, private val networks: List<WifiNetwork>) {
    private val storage = NetworkStorage(context)
    private val wifiManager = context.applicationContext.getSystemService(
        Context.WIFI_SERVICE,
    ) as WifiManager

    /**
     * A flow providing information about the state of the auto connector. For newer platforms, this
     * flow might poll the state but should produce at least one item.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val enabledFlow: Flow<Boolean> =
        storage.networksFlow
            .transformLatest {
                emit(enabled)

                // Before R the state derives only from storage, so storage emissions already cover
                // every change.
                if (!enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    return@transformLatest
                }

                // Polls every 250 ms for up to 30 s, 120 checks, because user approval of
                // suggestions arrives without a storage change to trigger a new emission.
                repeat((APPROVAL_POLL_TIMEOUT_MILLIS / APPROVAL_POLL_INTERVAL_MILLIS).toInt()) {
                    delay(APPROVAL_POLL_INTERVAL_MILLIS)
                    emit(enabled)
                }
            }.distinctUntilChanged()

    private val suggestions: List<WifiNetworkSuggestion>
        @RequiresApi(Build.VERSION_CODES.Q)
        get() = networks.map { it.toNetworkSuggestion() }

    private val configs
        get() = networks.map { it.toNetworkConfig() }

    /**
     * Returns whether the provided networks are configured for auto connection.
     */
    @Suppress("UNCHECKED_CAST")
    val enabled: Boolean
        get() =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On R and above the platform list is authoritative; storage is not consulted.
                wifiManager.networkSuggestions.containsAll(suggestions)
            } else {
                // Matching is by SSID only, so a changed password still counts as enabled.
                storage.networks.map { it.ssid }.containsAll(networks.map { it.ssid })
            }

    /**
     * Enables auto connection for the provided networks.
     *
     * @throws WifiAutoConnectException May throw specific subclasses if the operation has failed.
     */
    fun enable() {
        val storedNetworks =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val result =
                    wifiManager.addNetworkSuggestions(
                        suggestions,
                    )

                // Throws before storage is written, so a rejected suggestion leaves stored
                // networks untouched.
                WifiAutoConnectException.throwIfNotSuccessful(result)

                // Suggestions have no network IDs, so only SSIDs are stored.
                networks.map { StoredNetwork(ssid = it.ssid) }
            } else {
                // Each network is added even if others fail; the returned ID is stored as given,
                // without a check.
                @Suppress("DEPRECATION")
                configs.map { config ->
                    StoredNetwork(
                        ssid = config.getSsidWithoutQuotes(),
                        netId = wifiManager.addNetwork(config),
                    )
                }
            }

        // Replaces the whole stored set rather than merging with earlier entries.
        storage.networks = storedNetworks.toSet()
    }

    /**
     * Disables auto connection for provided networks.
     *
     * @throws WifiAutoConnectException May throw specific subclasses if the operation has failed.
     */
    fun disable() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val result =
                    wifiManager.removeNetworkSuggestions(
                        suggestions,
                    )

                WifiAutoConnectException.throwIfNotSuccessful(result)
            } else {
                // Only networks recorded with an ID by enable are removed.
                for (netId in storage.networks.mapNotNull { it.netId }) {
                    @Suppress("DEPRECATION")
                    wifiManager.removeNetwork(netId)
                }
            }
        } finally {
            // Storage is cleared even when removal throws, so the state can report disabled while
            // the platform still holds the networks.
            storage.networks = emptySet()
        }
    }
}
