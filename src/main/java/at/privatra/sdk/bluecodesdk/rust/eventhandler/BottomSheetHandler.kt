/*
 * Turns bridge requests to open or close a bottom sheet into UI actions on the UI state
 * repository. It also builds the callbacks that report the sheet's lifecycle back to the web side.
 * A camera sheet is handed to OpenCameraBottomSheetEmitter inside a launched coroutine; other
 * types emit OnOpenBottomSheet directly, with callbacks bound to either the main or the local
 * bridge. Close callbacks clear the resume flags in the settings repository before sending a
 * closed DTO. Will-close notices are sent only for settings and onboarding sheets.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.graphics.Color
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiAction
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CloseBottomSheetDto
import at.privatra.sdk.bluecodesdk.rust.dtos.OpenBottomSheetDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BottomSheetHandler(
    val uiStateRepository: UiStateRepository,
    val coroutineScope: CoroutineScope,
    private val settingsRepository: SettingsRepository
) : EventHandler {

    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent
    ): Boolean {
        when (event) {
            is BridgeEvent.OpenBottomSheet -> {
                // A missing hex colour gives null; Color.parseColor accepts forms like #RRGGBB and
                // throws IllegalArgumentException for text it cannot parse.
                val backgroundColor = event.payload.backgroundHexColor?.let {
                    Color.parseColor(it)
                }

                val titleTextKey = event.payload.title
                val bottomSheetType = event.payload.contentType
                when (event.payload.contentType) {
                    // The camera sheet emits from coroutineScope.launch, so handle returns true
                    // before the action is emitted. It has no will-close notification; a scanned
                    // code goes back to the local bridge.
                    BottomSheetContentType.CAMERA -> {
                        val cameraSheetType = event.payload.contentType
                        coroutineScope.launch {
                            OpenCameraBottomSheetEmitter(this@BottomSheetHandler, mainContext, cameraSheetType, localContext, titleTextKey, backgroundColor).emit()
                        }
                    }
                    else -> {
                        // Opened and will-close go to mainContext, but closing is reported twice
                        // over two routes: popped tells localContext and dismissed tells
                        // mainContext. Which bridge hears the close therefore depends on how the
                        // sheet went away.
                        uiStateRepository.uiAction.emit(
                            UiAction.OnOpenBottomSheet(
                                title = titleTextKey,
                                contentType = event.payload.contentType,
                                onBottomSheetOpened = getDefaultBottomSheetOpenedHandler(mainContext, bottomSheetType),
                                onBottomSheetPopped = getBottomSheetClosedHandler(localContext, bottomSheetType),
                                onBottomSheetWillDismiss = createBottomSheetWillCloseHandler(mainContext, bottomSheetType),
                                onBottomSheetDismissed = getBottomSheetClosedHandler(mainContext, bottomSheetType),
                                customUrl = event.payload.url,
                                params = event.payload.params,
                                backgroundColor = backgroundColor,
                                headers = event.payload.headers?.associate {
                                    // associate keeps the last pair for a repeated key, so
                                    // duplicate header names collapse to their last value.
                                    it.key to it.value
                                },
                                userAgent = event.payload.userAgent
                            )
                        )
                    }
                }

                return true
            }
            // Matched by equality rather than by type and carrying no payload; it only emits the
            // generic close action.
            BridgeEvent.CloseBottomSheet -> {
                uiStateRepository.uiAction.emit(UiAction.OnCloseBottomSheet)
                return true
            }
            else -> return false
        }
    }

    /**
     * Returns a lambda rather than acting at once, so the close work runs only when the UI invokes
     * it; the bridge passed in decides which side is told.
     */
    fun getBottomSheetClosedHandler(
        bridge: NativeJsBridge,
        type: BottomSheetContentType,
    ): () -> Unit = {
        onBottomSheetClosed(bridge, type)
    }

    /**
     * Wraps the will-close notice in a lambda for the same deferred call by the UI.
     */
    private fun createBottomSheetWillCloseHandler(
        bridge: NativeJsBridge,
        type: BottomSheetContentType,
    ): () -> Unit = {
        notifyBottomSheetWillClose(type, bridge)
    }

    private fun onBottomSheetClosed(
        bridge: NativeJsBridge,
        type: BottomSheetContentType,
    ) {
        // Both resume flags are cleared on every close, whatever the sheet type, before the web
        // side is notified.
        settingsRepository.allowResumeOnboarding = false
        settingsRepository.allowResumeMiniApp = false

        // The reason is always null from this path; only the type tells the web side which sheet
        // closed.
        val closeBottomSheetDto = CloseBottomSheetDto(type, reason = null)
        NativeJsBridge.bottomsheetClosed(bridge.bridge, closeBottomSheetDto.toJson())
    }

    private fun notifyBottomSheetWillClose(type: BottomSheetContentType, bridge: NativeJsBridge) {
        // Only SETTINGS and ONBOARDING get a will-close call; every other type returns without
        // notifying.
        when(type) {
            BottomSheetContentType.SETTINGS -> NativeJsBridge.settingsWillClose(bridge.bridge)
            BottomSheetContentType.ONBOARDING -> NativeJsBridge.onboardingWillClose(bridge.bridge)
            else -> return
        }
    }

    /**
     * Captures bridge and type now, so the opened notice later goes to the bridge chosen at open
     * time.
     */
    fun getDefaultBottomSheetOpenedHandler(bridge: NativeJsBridge, type: BottomSheetContentType): () -> Unit = {
        bridge.notifyBottomSheetOpened(type)
    }

    /**
     * As an extension on NativeJsBridge, the bare bridge below is the receiver's own bridge field,
     * handed to the static bottomsheetOpened call.
     */
    private fun NativeJsBridge.notifyBottomSheetOpened(type: BottomSheetContentType) {
        val openBottomSheetDto = OpenBottomSheetDto(type)
        NativeJsBridge.bottomsheetOpened(bridge, openBottomSheetDto.toJson())
    }
}
