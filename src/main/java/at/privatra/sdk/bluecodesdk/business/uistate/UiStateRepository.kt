/*
 * Declares the shared mutable UI state. State flows hold current values such as visibility,
 * heights, fullscreen flags and display config. Shared flows carry events such as UI actions,
 * fullscreen requests and VAS triggers. Callers read and write these flows directly.
 */
package at.privatra.sdk.bluecodesdk.business.uistate

import at.privatra.sdk.bluecodesdk.rust.dtos.DisplayConfigDto
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

internal interface UiStateRepository {
    val headerViewIsVisible: MutableStateFlow<Boolean>
    val footerViewIsVisible: MutableStateFlow<Boolean>
    /**
     * This is a shared flow, unlike the visibility state flows around it, so it has no current
     * value to read.
     */
    val canPayVas: MutableSharedFlow<Boolean>
    val vasIsVisible: MutableStateFlow<Boolean>
    val displayConfig: MutableStateFlow<DisplayConfigDto>
    val headerViewHeight: MutableStateFlow<Int>
    val cardViewHeight: MutableStateFlow<Int>
    /**
     * Declared var, so the flow instance itself can be replaced; collectors of the old instance
     * would not see later values.
     */
    var isVasFullscreen: MutableStateFlow<Boolean>
    var isVasFullscreenEnabled: MutableStateFlow<Boolean>
    var vasMounted: MutableStateFlow<Boolean>
    var vasDragHandlerHeight: MutableStateFlow<Int>
    var uiAction: MutableSharedFlow<UiAction>
    var setVasFullscreen: MutableSharedFlow<Boolean>
    val vasDeepLinkTrigger: MutableSharedFlow<String>
    val vasSDKLockedTrigger: MutableSharedFlow<Unit>
    val vasUpdateContractInfoTrigger: MutableSharedFlow<String>
    val vasUpdateVasHostConfigTrigger: MutableSharedFlow<String>
    val vasMerchantTrigger: MutableSharedFlow<String>


    fun dispose()
}
