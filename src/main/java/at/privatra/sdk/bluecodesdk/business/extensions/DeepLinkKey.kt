/*
 * Names the intent extra and URI parts used to carry deep links, and gives Intent a property that
 * reads and writes the deep link extra.
 */
package at.privatra.sdk.bluecodesdk.business.extensions

import android.content.Intent

/**
 * Where deep links travel: value is the intent extra key or URI host, queryParam the part a link is searched for or
 * the query key that carries the payload.
 */
internal enum class DeepLinkKey(val value: String, val queryParam: String = value) {
    EXTRA_DEEP_LINK("at.privatra.sdk.bluecodesdk.EXTRA_DEEP_LINK", "vas-request"),
    /**
     * queryParam defaults to value, so this entry uses "alipay" both as value and as query part.
     */
    EXTRA_DEEP_LINK_ALIPAY("alipay"),
    REMOTE_PUSH_NOTIFICATION("remote-push-notification", "payload"),
}

/** The deep link a notification tap hands to Intent.handleDeepLink. */
internal var Intent.deepLink: String?
    @JvmName("getDeepLinkExtra") get() = getStringExtra(DeepLinkKey.EXTRA_DEEP_LINK.value)
    @JvmName("setDeepLinkExtra") set(value) {
        putExtra(DeepLinkKey.EXTRA_DEEP_LINK.value, value)
    }
