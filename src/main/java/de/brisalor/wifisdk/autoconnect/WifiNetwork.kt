package de.brisalor.wifisdk.autoconnect

/**
 * Encapsulates a network to be connected to automatically by calling [WifiAutoConnector.enable].
 *
 * @param ssid SSID of the target network
 * @param password If specified, the password is used to authenticate with network.
 */
data class WifiNetwork(val ssid: String, val password: String?)
