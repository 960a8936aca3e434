/*
 * Reacts to a web view's established-event-subscriptions event by pushing native configuration
 * into its JS bridge, and returns false for every other event. The main context gets the database
 * connection request and the custom layout flags. The welcome config is sent only when the local
 * context is the main one. Loading image, texts, unlock state, host config, merchant-suggestion
 * data, connectivity and the initialised flag go to the local context. All steps run in a fixed
 * order within one handle call, and some repository state is consumed along the way.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.content.Context
import at.privatra.sdk.bluecodesdk.business.extensions.CustomTheme
import at.privatra.sdk.bluecodesdk.business.extensions.DarkMode
import at.privatra.sdk.bluecodesdk.business.extensions.DeepLink
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.renderer.RendererRepository
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomLayoutProviderDto
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomLoadingProviderDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.encodeImageAtUrlToBase64
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType
import kotlinx.coroutines.runBlocking

internal class EstablishedWebViewEventSubscriptionsHandler(
    private val wrapper: BCWrapper,
    private val settingsRepository: SettingsRepository,
    private val providerRepository: ProviderRepository,
    private val appNetworkObserver: AppNetworkObserver,
    private val rendererRepository: RendererRepository,
    private val context: Context
) : EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        return when (event) {
            is BridgeEvent.EstablishedEventSubscriptions -> {
                // isMain is true only when both contexts compare equal, and it gates the database
                // connection request and the welcome config.
                val isMain = mainContext == localContext

                if (isMain) {
                    // getDatabasePath resolves privatra-sdk.sqlite inside the app's databases
                    // directory and returns the path whether or not the file exists yet.
                    val databaseUrl =
                        context.getDatabasePath("privatra-sdk.sqlite").path
                    NativeJsBridge.requestDatabaseConnection(mainContext.bridge, databaseUrl)
                }

                DarkMode.execute()
                // Only the presence of a custom header and footer is sent, as two booleans; a null
                // layout provider yields false for both. This always targets the main bridge, even
                // when a secondary web view raised the event.
                NativeJsBridge.setCustomLayoutProvider(
                    mainContext.bridge,
                    CustomLayoutProviderDto(
                        providerRepository.customLayoutProvider?.customHeader != null,
                        providerRepository.customLayoutProvider?.customFooter != null
                    ).toJson()
                )
                // runBlocking blocks the calling thread until the image is encoded; the URL passed
                // in is null when no loading view provider is set.
                NativeJsBridge.setCustomLoadingProvider(
                    localContext.bridge,
                    CustomLoadingProviderDto(
                        runBlocking {
                            context.encodeImageAtUrlToBase64(providerRepository.loadingViewProvider?.getLoadingImageUrl())
                        }
                    ).toJson()
                )
                settingsRepository.config.customTextJSON?.let {
                    NativeJsBridge.setCustomTextProvider(localContext.bridge, it)
                }
                // Extended texts are sent only when the wrapper enables them and the stored JSON
                // is non-null.
                if (wrapper.isExtendedTextProviderEnabled()) {
                    settingsRepository.config.extendedCustomTextJSON?.let {
                        NativeJsBridge.setExtendedCustomTextProvider(localContext.bridge, it)
                    }
                }
                NativeJsBridge.setSdkUnlocked(localContext.bridge, wrapper.isUnlocked())
                NativeJsBridge.setSdkHostConfig(localContext.bridge, wrapper.sdkHostConfig.toJson())
                if (isMain) {
                    NativeJsBridge.setWelcomeConfig(localContext.bridge, wrapper.welcomeConfig.toJson())
                }
                DeepLink.from(settingsRepository.urlScheme).executeDeepLink()
                // The lambda already holds the scheme JSON, so clearing the stored scheme first
                // does not change what is sent to the bridge.
                settingsRepository.config.merchantSuggestionSchemeJSON?.let {
                    settingsRepository.clearMerchantSuggestionScheme()
                    NativeJsBridge.setMerchantSuggestionDeepLink(localContext.bridge, it)
                }
                settingsRepository.config.merchantSuggestionThemeJSON?.let {
                    NativeJsBridge.setCustomMerchantSuggestionTheme(localContext.bridge, it)
                }
                settingsRepository.config.customMerchantSuggestionsJSON?.let {
                    NativeJsBridge.setCustomMerchantSuggestions(localContext.bridge, it)
                }
                DeepLink.from(settingsRepository.config.remotePushNotification).executeDeepLink()
                NativeJsBridge.setNetworkConnectivityType(localContext.bridge, appNetworkObserver.getNetworkConnectedDto())
                // The initialised flag follows the providers, texts and configs above, so the web
                // side has them by then; the renderer, theme and settings deep-link steps below
                // still run after it.
                NativeJsBridge.setInitialised(localContext.bridge, true)

                // Last used renderer type and content are recorded only when the event's resource
                // type is MAIN, which is checked separately from isMain.
                if (event.resourceType == WebViewResourceType.MAIN) {
                    rendererRepository.setLastUsedRenderType()
                    rendererRepository.setLastUsedRendererCustomContent()
                }

                CustomTheme.execute()

                // The settings deep link is one-shot for SETTINGS web views: it is forwarded if
                // present and then reset to null, so a later SETTINGS event finds nothing to send.
                if (event.resourceType == WebViewResourceType.SETTINGS) {
                    settingsRepository.settingsDeepLink?.let {
                        NativeJsBridge.setSettingsDeepLink(localContext.bridge, it)
                    }
                    settingsRepository.settingsDeepLink = null
                }
                true
            }

            else -> false
        }
    }
}
