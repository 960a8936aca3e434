/*
 * Holds the SDK's shared UI state as flows. State flows keep current sizes, visibility and
 * fullscreen flags, and shared flows carry one-off triggers between views. On construction it
 * starts two coroutines. One resets the state each time the lifecycle observer reports the app in
 * the background. The other forwards fullscreen changes to the native bridge on the main scope.
 */
package at.privatra.sdk.bluecodesdk.business.uistate

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.AppLifecycleObserver
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.DisplayConfigDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import timber.log.Timber

internal class UiStateRepositoryImpl(
    appLifecycleObserver: AppLifecycleObserver,
    coroutineScope: CoroutineScope,
    mainCoroutineScope: CoroutineScope
) : UiStateRepository {

    override var uiAction: MutableSharedFlow<UiAction> = MutableSharedFlow()
    override val headerViewHeight: MutableStateFlow<Int> = MutableStateFlow(0)
    override val cardViewHeight: MutableStateFlow<Int> = MutableStateFlow(0)
    override val vasIsVisible: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override var vasMounted: MutableStateFlow<Boolean> = MutableStateFlow(false)
    /**
     * Shared flows without replay reach only collectors active at the moment of emission; with no
     * collector the value is dropped.
     */
    override val canPayVas: MutableSharedFlow<Boolean> = MutableSharedFlow()
    override val vasSDKLockedTrigger: MutableSharedFlow<Unit> = MutableSharedFlow()
    override val vasDeepLinkTrigger: MutableSharedFlow<String> = MutableSharedFlow()
    override val vasMerchantTrigger: MutableSharedFlow<String> = MutableSharedFlow()
    /**
     * With replay of one, a collector that subscribes later still receives the most recent string.
     */
    override val vasUpdateContractInfoTrigger: MutableSharedFlow<String> = MutableSharedFlow(replay = 1)
    override val vasUpdateVasHostConfigTrigger: MutableSharedFlow<String> = MutableSharedFlow(replay = 1)
    override var isVasFullscreenEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override var isVasFullscreen: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override var setVasFullscreen: MutableSharedFlow<Boolean> = MutableSharedFlow()
    override var vasDragHandlerHeight: MutableStateFlow<Int> = MutableStateFlow(0)
    override val headerViewIsVisible: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val footerViewIsVisible: MutableStateFlow<Boolean> = MutableStateFlow(false)
    override val displayConfig: MutableStateFlow<DisplayConfigDto> = MutableStateFlow(DisplayConfigDto())

    init {
        // Reset the UI state whenever the app leaves the foreground
        coroutineScope.launch {
            // Only false values pass the filter, so each report of going to the background calls
            // dispose.
            appLifecycleObserver.isForeground.filter { !it }.collect { dispose() }
        }

        mainCoroutineScope.launch {
            // A state flow gives its current value first and skips repeated equal values, so the
            // bridge gets false at start and afterwards only changes.
            isVasFullscreen.collect(VasFullscreenSender)
        }
    }

    /**
     * Only the state flows are reset; displayConfig and the replay caches of the trigger flows
     * keep their values.
     */
    override fun dispose() {
        headerViewHeight.value = 0
        cardViewHeight.value = 0
        vasIsVisible.value = false
        vasMounted.value = false
        isVasFullscreenEnabled.value = false
        isVasFullscreen.value = false
        vasDragHandlerHeight.value = 0
        headerViewIsVisible.value = false
        footerViewIsVisible.value = false
    }

    /**
     * Sends the vas fullscreen state to the NativeJsBridge.
     */
    private object VasFullscreenSender : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            try {
                // Any exception is logged and swallowed, so the collector keeps running for later
                // values.
                NativeJsBridge.setVasFullscreen(
                    DependencyProvider.bridgeEventHandler.mainBridge.bridge,
                    value
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to send vas fullscreen state to NativeJsBridge.")
            }
        }
    }
}
