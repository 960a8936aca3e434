/*
 * Polling timing: 30000 / 250 gives 120 approval checks.
 */
@file:JvmName("WifiAutoConnectorKt")

package de.brisalor.wifisdk.autoconnect

internal const val APPROVAL_POLL_INTERVAL_MILLIS = 250L

internal const val APPROVAL_POLL_TIMEOUT_MILLIS = 30 * 1000L
