/*
 * Answers card-related bridge events: it loads online or offline cards through the BCWrapper,
 * pushes them with the stored card index and host config to the main bridge, and records index
 * changes and card removals. The onlineCards field carries the last list from one request to the
 * next.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CardDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import timber.log.Timber

internal class CardsHandler(
    private val wrapper: BCWrapper,
    private val settingsRepository: SettingsRepository,
    private val uiStateRepository: UiStateRepository
) : EventHandler {
    /**
     * Passed into getOnlineCards as input and overwritten by both the online and offline paths, so
     * it may hold offline cards when an online request follows.
     */
    private var onlineCards: List<CardDto> = listOf()

    /**
     * Sends in order card index, cards, host config, then navigation and any deep link; the
     * extended text provider comes last, only when enabled and the config holds its JSON.
     */
    private suspend fun sendOnlineCards(jsBridge: NativeJsBridge) {
        try {
            onlineCards = wrapper.getOnlineCards(onlineCards)
            NativeJsBridge.setCurrentCardIndex(jsBridge.bridge, settingsRepository.currentCardIndex)
            NativeJsBridge.setOnlineCards(jsBridge.bridge, onlineCards.toJson())
            NativeJsBridge.setSdkHostConfig(jsBridge.bridge, wrapper.sdkHostConfig.toJson())
            NativeJsBridge.navigateToPaymentView(jsBridge.bridge)
            NativeJsBridge.executeDeepLinkIfAny(jsBridge.bridge)
            if (wrapper.isExtendedTextProviderEnabled()) {
                settingsRepository.config.extendedCustomTextJSON?.let { NativeJsBridge.setExtendedCustomTextProvider(jsBridge.bridge, it) }
            }
        } catch (e: Exception) {
            // Opens the payment view without cards, then signals the failure; since the try covers
            // every bridge call, an exception after setCurrentCardIndex makes it run twice.
            NativeJsBridge.setCurrentCardIndex(jsBridge.bridge, settingsRepository.currentCardIndex)
            NativeJsBridge.setSdkHostConfig(jsBridge.bridge, wrapper.sdkHostConfig.toJson())
            NativeJsBridge.navigateToPaymentView(jsBridge.bridge)
            NativeJsBridge.executeDeepLinkIfAny(jsBridge.bridge)
            NativeJsBridge.failedToFetchOnlineCards(jsBridge.bridge)
        }
        // Runs on both paths, so the VAS fullscreen flag is refreshed even when the card fetch
        // failed.
        uiStateRepository.isVasFullscreenEnabled.value = wrapper.isVasFullscreenEnabled()
    }

    /**
     * Returns true for each matched event, even when the SDK is locked or the work fails, and
     * false only for other event types.
     */
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        return when (event) {
            is BridgeEvent.RequestOfflineCards -> {
                when (wrapper.isUnlocked()) {
                    true -> {
                        onlineCards = wrapper.offlineCards
                        NativeJsBridge.setCurrentCardIndex(mainContext.bridge, settingsRepository.currentCardIndex)
                        NativeJsBridge.setOfflineCards(mainContext.bridge, onlineCards.toJson())
                        NativeJsBridge.navigateToPaymentView(mainContext.bridge)
                    }
                    // When locked, the event is only logged and nothing is sent to the bridge.
                    false -> Timber.e("Request offline card was called but sdk is locked.")
                }
                true
            }

            is BridgeEvent.RequestOnlineCards -> {
                when (wrapper.isUnlocked()) {
                    true -> {
                        sendOnlineCards(jsBridge = mainContext)
                    }
                    false -> Timber.e("Request online card was called but sdk is locked.")
                }
                true
            }

            is BridgeEvent.RemoveCard -> {
                try {
                    // Errors are dropped and no reply goes to the bridge.
                    wrapper.removeCard(event.cardId)
                } catch (e: Exception) {
                    // Not much we can do here!
                }
                true
            }

            is BridgeEvent.SaveCurrentCardIndex -> {
                // Example: payload 2 is stored, and the next card send passes 2 to
                // setCurrentCardIndex.
                settingsRepository.currentCardIndex = event.payload
                true
            }

            is BridgeEvent.RequestHasOnboardedCard -> {
                // A failed lookup is reported as false, the same as having no onboarded card.
                val hasOnboarded = try {
                    wrapper.hasOnboardedCards()
                } catch (e: Exception) {
                    // Not much we can do here!
                    false
                }
                NativeJsBridge.hasOnboardedCards(mainContext.bridge, hasOnboarded)
                true
            }

            else -> false
        }
    }
}
