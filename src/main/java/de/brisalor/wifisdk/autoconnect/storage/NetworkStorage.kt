/*
 * Keeps stored networks in private SharedPreferences and mirrors them in a StateFlow that is
 * seeded once from disk at construction; each assignment to networks persists the set, then
 * publishes it to collectors.
 */
package de.brisalor.wifisdk.autoconnect.storage

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class NetworkStorage(context: Context) {

    private val prefs = context.getSharedPreferences(STORAGE_FILE_NAME, Context.MODE_PRIVATE)

    private val _networksFlow = MutableStateFlow(loadNetworks())
    val networksFlow: StateFlow<Set<StoredNetwork>> = _networksFlow.asStateFlow()

    var networks: Set<StoredNetwork>
        get() = _networksFlow.value
        set(value) {
            // Saving comes first, so a collector never sees a set that was not at least queued for
            // writing.
            saveNetworks(value)
            _networksFlow.value = value
        }

    /**
     * A missing key gives null, which becomes an empty set.
     */
    private fun loadNetworks() = prefs
        .getStringSet(STORAGE_KEY_NETWORKS, null)
        .orEmpty()
        .map(StoredNetwork::deserialize)
        .toSet()

    private fun saveNetworks(networks: Set<StoredNetwork>) = prefs.edit {
        putStringSet(STORAGE_KEY_NETWORKS, networks.map(StoredNetwork::serialize).toSet())
    }
}

private const val STORAGE_FILE_NAME = "de.brisalor.wifisdk.autoconnect"
private const val STORAGE_KEY_NETWORKS = "NETWORKS"
