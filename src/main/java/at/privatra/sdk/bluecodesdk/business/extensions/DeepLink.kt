/*
 * Carries an incoming deep link, as either a URL scheme string or a remote push notification, and
 * delivers it through the main bridge. The string factory also tries to parse a notification from
 * the URL. executeDeepLink checks the notification first, so a parsed notification wins over the
 * raw URL. Delivery needs both a main bridge and a visible view; otherwise the value is stored in
 * the settings repository.
 */
package at.privatra.sdk.bluecodesdk.business.extensions

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.public_.models.BCUiRemotePushNotification
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.SetDeepLinkDto
import at.privatra.sdk.bluecodesdk.rust.dtos.toDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class DeepLink(
    val urlScheme: String? = null,
    val remotePushNotification: BCUiRemotePushNotification? = null
) {
    companion object {
        fun from(urlScheme: String?) = DeepLink(
            urlScheme,
            urlScheme?.let { parseRemotePushNotification(it) }
        )

        fun from(remotePushNotification: BCUiRemotePushNotification?) = DeepLink(
            remotePushNotification = remotePushNotification
        )
    }

    fun executeDeepLink() {
        if (remotePushNotification != null) {
            // Clearing first leaves only this notification stored when the else branch saves it.
            DependencyProvider.settingsRepository.clearRemotePushNotification()
            val mainBridge = DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()
            when {
                // For example, if the bridge is present but the view is hidden, the else branch
                // runs and stores the notification.
                mainBridge != null && DependencyProvider.viewStateRepository.isVisible.value -> {
                    NativeJsBridge.didReceiveRemotePushNotification(
                        mainBridge.bridge,
                        remotePushNotification.toDto().toJson()
                    )
                }
                else -> {
                    DependencyProvider.settingsRepository.config.remotePushNotification = remotePushNotification
                }
            }
        } else if (urlScheme != null) {
            // Same order as above: clear the stored scheme, then either deliver it or store it.
            DependencyProvider.settingsRepository.clearUrlScheme()
            val mainBridge = DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()
            when {
                mainBridge != null && DependencyProvider.viewStateRepository.isVisible.value -> {
                    NativeJsBridge.setDeepLink(mainBridge.bridge, SetDeepLinkDto(urlScheme, null).toJson())
                }
                else -> {
                    DependencyProvider.settingsRepository.urlScheme = urlScheme
                }
            }
        }
    }
}
