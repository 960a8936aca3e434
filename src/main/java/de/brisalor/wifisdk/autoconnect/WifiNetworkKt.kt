/*
 * Converts a WifiNetwork into a legacy WifiConfiguration with quoted SSID and key, or, on Q and
 * later, into a network suggestion with a WPA2 passphrase.
 */
@file:JvmName("WifiNetworkKt")

package de.brisalor.wifisdk.autoconnect

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build

import androidx.annotation.RequiresApi

@Suppress("DEPRECATION")
internal fun WifiNetwork.toNetworkConfig() =
    WifiConfiguration().apply {
        SSID = "\"$ssid\""
        preSharedKey = password?.let { "\"$password\"" }
    }

@RequiresApi(Build.VERSION_CODES.Q)
internal fun WifiNetwork.toNetworkSuggestion() =
    WifiNetworkSuggestion.Builder()
        .setSsid(ssid)
        .apply {
            if (password != null) {
                setWpa2Passphrase(password)
            }
        }.build()

/**
 * Expects one quote on each side, as toNetworkConfig writes it, so "\"Home\"" becomes Home.
 */
@Suppress("DEPRECATION")
internal fun WifiConfiguration.getSsidWithoutQuotes() = SSID.drop(1).dropLast(1)
