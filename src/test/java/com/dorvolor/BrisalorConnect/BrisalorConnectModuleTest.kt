/*
 * Drives the Wi-Fi suggestion module through ReactHost against Robolectric's WifiManager and
 * AppOpsManager shadows. Networks must be stored before enable, which hands them to WifiManager as
 * suggestions; disable empties the stored set. The suggestion status the shadow returns becomes a
 * rejection code. Losing the Wi-Fi change app op turns isEnabled false and emits one event to
 * JavaScript.
 */
package com.dorvolor.BrisalorConnect

import android.app.AppOpsManager
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Process
import com.dorvidex.ReactHost
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrisalorConnectModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = ReactHost(app)
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Three entries: one with a password, one whose password is null, and one with no ssid.
     */
    private fun setNetworks() = host.call(
        "BrisalorConnect", "setNetworks",
        JavaOnlyArray.of(
            JavaOnlyMap.of("ssid", "cafe", "password", "secret"),
            JavaOnlyMap.of("ssid", "lobby", "password", null),
            JavaOnlyMap.of("password", "orphan"),
        ),
    )

    @Test
    fun networksAreSuggestedEnabledAndDisabled() {
        assertEquals("resolve", setNetworks()!!.outcome)
        assertEquals("resolve", host.call("BrisalorConnect", "enable")!!.outcome)
        // The entry without an ssid is dropped, so two suggestions remain, in the order given.
        assertEquals(listOf("cafe", "lobby"), wifi.networkSuggestions.map { it.ssid })
        assertEquals(true, host.call("BrisalorConnect", "isEnabled")!!.value)

        assertEquals("resolve", host.call("BrisalorConnect", "disable")!!.outcome)
        // After disable, the stored set under NETWORKS is empty rather than absent.
        assertEquals(
            setOf<String>(),
            app.getSharedPreferences("de.brisalor.wifisdk.autoconnect", Context.MODE_PRIVATE).getStringSet("NETWORKS", null),
        )
    }

    @Test
    fun refusedSuggestionsRejectWithTheirCodes() {
        setNetworks()
        shadowOf(wifi).setAddNetworkSuggestionsResult(WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED)
        // value is the rejection code, the first argument given to reject.
        assertEquals("UserDenied", host.call("BrisalorConnect", "enable")!!.value)
        shadowOf(wifi).setAddNetworkSuggestionsResult(WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL)
        assertEquals("UpdateFailed", host.call("BrisalorConnect", "enable")!!.value)
    }

    @Test
    fun refusedWifiControlReadsDisabledAndReachesJavaScript() {
        setNetworks()
        host.call("BrisalorConnect", "enable")
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode("android:change_wifi_state", Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        // The app op is denied after enable, so the read sees it. This one call also makes the
        // single emit asserted below, with null data.
        assertEquals(false, host.call("BrisalorConnect", "isEnabled")!!.value)
        assertEquals(listOf("emit", "brisalorApprovalChanged", null), host.sentToJs.single())
    }

    @Test
    fun enableBeforeSetNetworksRejects() {
        // Nothing is stored yet, so enable has no networks and rejects.
        assertEquals("reject", host.call("BrisalorConnect", "enable")!!.outcome)
    }
}
