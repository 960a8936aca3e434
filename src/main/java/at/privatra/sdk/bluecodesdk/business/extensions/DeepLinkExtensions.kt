/*
 * Helpers that move deep links between intents, URL strings and DeepLink. Intent.handleDeepLink
 * reads the string extra and hands it to String.handleDeepLink. That function always executes the
 * link but returns true only if the link contains one of the known keys. A missing extra returns
 * false without executing anything.
 */
package at.privatra.sdk.bluecodesdk.business.extensions

import android.content.Intent
import android.net.Uri

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification
import at.privatra.sdk.bluecodesdk.utils.tryOrNull

internal fun String.handleDeepLink(): Boolean {
    val handled = contains(DeepLinkKey.EXTRA_DEEP_LINK.queryParam) ||
            contains(DeepLinkKey.EXTRA_DEEP_LINK_ALIPAY.value) ||
            contains(DeepLinkKey.REMOTE_PUSH_NOTIFICATION.value)
    // This runs even when handled is false, so unknown strings are still delivered or stored as a
    // URL scheme.
    DeepLink.from(this).executeDeepLink()
    return handled
}

internal fun Intent.handleDeepLink(): Boolean =
    when (val data = this.getStringExtra(DeepLinkKey.EXTRA_DEEP_LINK.value)) {
        null -> false
        else -> data.handleDeepLink()
    }

internal fun Intent.setDeepLink(code: String?) {
    when (code) {
        null -> {
            // ignore
        }
        else -> {
            this.putExtra(
                DeepLinkKey.EXTRA_DEEP_LINK.value,
                "${DependencyProvider.settingsRepository.config.appScheme}://vas-request?code=$code"
            )
        }
    }
}

internal fun parseRemotePushNotification(deepLink: String): BCUiRemotePushNotification? {
    val key = DeepLinkKey.EXTRA_DEEP_LINK
    return deepLink.getRemotePushNotification()?.let {
        BCUiRemotePushNotification.fromJson(it)
    }
}

private fun String.getRemotePushNotification(): String? {
    val key = DeepLinkKey.REMOTE_PUSH_NOTIFICATION
    // Returns null when the host is not the key's value or the query parameter is missing.
    return tryOrNull { this.parseUri() }?.takeIf { it.host == key.value }?.getQueryParameter(key.queryParam)
}

private fun String.parseUri() =
    Uri.parse(this)
