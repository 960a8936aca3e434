/*
 * Answers a RequestTutorialData bridge event in one of two ways. If neither the stored
 * showTutorial setting nor the event payload asks for the tutorial, it dispatches
 * RequestOfflineCards on the local context instead. Otherwise it loads the tutorial and pushes it
 * to the main bridge. Other event types return false.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge.Companion.setTutorialVisibility
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.rust.models.Tutorial

internal class RequestTutorialDataHandler(private val bcWrapper: BCWrapper,
                                          private val settingsRepository: SettingsRepository,
                                          private val bridgeEventHandler: BridgeEventHandler) : EventHandler {
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        if(event !is BridgeEvent.RequestTutorialData) return false

        // Tutorial not requested: continue with the offline cards instead
        if(!settingsRepository.showTutorial && !event.payload) {
            bridgeEventHandler.handleEvent(localContext, BridgeEvent.RequestOfflineCards)
            return true
        }
        // The flag is cleared before loading, so a failed load still leaves it false. Later
        // requests then show the tutorial only when the event payload is true.
        settingsRepository.showTutorial = false
        try {
            val tutorial = bcWrapper.loadTutorial()
            NativeJsBridge.setTutorial(mainContext.bridge,
                tutorial.toJson()
            )
            setTutorialVisibility(mainContext.bridge, true)
        } catch (e: Exception) {
            NativeJsBridge.setTutorial(mainContext.bridge, Tutorial.EMPTY.toJson())
            setTutorialVisibility(mainContext.bridge, false)
        }
        return true
    }
}
