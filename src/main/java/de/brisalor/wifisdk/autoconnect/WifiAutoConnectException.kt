/*
 * Maps a status code returned by the Wi-Fi suggestion calls to a typed failure. Success returns
 * normally, a duplicate or app-disallowed status becomes UserDenied, and every other code is
 * thrown inside UpdateNetworksFailed.
 */
package de.brisalor.wifisdk.autoconnect

import android.net.wifi.WifiManager

sealed class WifiAutoConnectException(message: String? = null, cause: Throwable? = null) :

    Exception(message, cause) {

    companion object {
        internal fun throwIfNotSuccessful(returnCode: Int) {
            when (returnCode) {
                WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS -> return
                WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE,
                WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED -> throw UserDenied

                else -> throw UpdateNetworksFailed(returnCode)
            }
        }
    }

    data object UserDenied : WifiAutoConnectException()

    /**
     * Keeps the raw status so callers can tell which unmapped failure occurred.
     */
    data class UpdateNetworksFailed(val code: Int) : WifiAutoConnectException()
}
