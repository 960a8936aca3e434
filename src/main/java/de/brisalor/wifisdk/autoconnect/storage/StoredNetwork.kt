/*
 * Converts a stored network to and from one string: the Base64-encoded SSID, followed by a colon
 * and the netId when one is set.
 */
package de.brisalor.wifisdk.autoconnect.storage

import android.util.Base64

internal data class StoredNetwork(
    val ssid: String,
    val netId: Int? = null,
) {
    companion object {
        fun serialize(network: StoredNetwork) =
            when {
                network.netId == null -> network.ssid.encodeToBase64()
                else -> "${network.ssid.encodeToBase64()}$DELIMITER${network.netId}"
            }

        /**
         * Base64 output has no colon, so splitting gives the SSID alone or the SSID plus netId; a
         * non-numeric second part makes toInt throw.
         */
        fun deserialize(data: String) = data.split(DELIMITER).let {
            StoredNetwork(
                ssid = it.first().decodeFromBase64(),
                netId = it.getOrNull(1)?.toInt()
            )
        }
    }
}

private fun String.encodeToBase64() = Base64.encodeToString(this.toByteArray(), 0)
private fun String.decodeFromBase64() = String(Base64.decode(this, 0))
private const val DELIMITER = ":"
