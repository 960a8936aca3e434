package at.privatra.sdk.network

import android.content.Context

/**
 * Shortcut for [BCNetworkUtil.isNetworkConnected].
 */
 val Context.isNetworkConnected: Boolean
    get() = BCNetworkUtil.isNetworkConnected(this)
