package at.privatra.sdk.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Shortcut for [BCNetworkUtil.isNetworkConnected].
 */
 val Context.isNetworkConnected: Boolean
    get() = BCNetworkUtil.isNetworkConnected(this)

/**
 * Network state of the device: connectivity, a slow or unvalidated link, and the country of the
 * mobile network (or SIM).
 */
object BCNetworkUtil {
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** True when connected but the link is unvalidated or below about 150 kbit/s downstream. */
    fun isBadNetwork(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return true
        return !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
            capabilities.linkDownstreamBandwidthKbps in 1 until 150
    }

    /** Upper-case ISO country code of the network, else of the SIM; null when neither is known. */
    fun getCountryCode(context: Context): String? {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        return listOf(manager.networkCountryIso, manager.simCountryIso)
            .firstOrNull { !it.isNullOrBlank() }?.uppercase(Locale.ROOT)
    }
}
