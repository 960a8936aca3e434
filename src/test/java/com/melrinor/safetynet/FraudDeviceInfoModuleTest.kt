/*
 * Runs the fraud signal module against the JVM host. Uptime is parsed from the text that the
 * success callback receives. Signals that rely on Android tools end on the error callback with
 * fixed message prefixes. setNonce keeps the last non-empty value in NonceSingleton; an empty
 * value rejects with a code and a message and leaves the stored nonce unchanged.
 */
package com.melrinor.safetynet

import com.dorvidex.ReactHost
import com.melrinor.safetynet.playintegrity.NonceSingleton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The signals run real processes of this machine (a Linux host, not a phone). */
@RunWith(RobolectricTestRunner::class)
class FraudDeviceInfoModuleTest {
    private val host = ReactHost()

    @Test
    fun uptimeComesFromProcUptime() {
        val result = host.call("FraudDeviceInfo", "getUptime")!!
        assertEquals("success", result.outcome)
        // Pulls the number that follows "uptime": from the returned string; if nothing matches, !!
        // fails.
        val uptime = Regex("\"uptime\": ([0-9.]+),").find(result.value as String)!!.groupValues[1].toDouble()
        assertTrue(uptime > 0)
    }

    @Test
    fun signalsThatNeedAndroidToolsReachTheErrorCallback() {
        val apps = host.call("FraudDeviceInfo", "getAppList")!!
        assertEquals("error", apps.outcome)
        assertTrue((apps.value as String).startsWith("Unexpected error occured in getAppList"))
        val storage = host.call("FraudDeviceInfo", "getStorageStat")!!
        assertEquals("error", storage.outcome)
        assertTrue((storage.value as String).startsWith("Did not get enough data in getStorageStat"))
        assertEquals("error", host.call("FraudDeviceInfo", "getUCheck")!!.outcome)
    }

    @Test
    fun nonceIsStoredUnlessEmpty() {
        assertEquals("resolve", host.call("FraudDeviceInfo", "setNonce", "bm9uY2U")!!.outcome)
        assertEquals("bm9uY2U", NonceSingleton.getInstance().nonce)
        // values holds the rejection's code and message.
        assertEquals(listOf("set nonce error", "nonce value is null or empty"), host.call("FraudDeviceInfo", "setNonce", "")!!.values)
        assertEquals("bm9uY2U", NonceSingleton.getInstance().nonce)
    }
}
