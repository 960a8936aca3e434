/*
 * Tracks the lifecycle states of views keyed by integer ids and turns them into per-id visibility
 * flows plus an overall visible flag. Every state change or pin-view mount recomputes all flows in
 * updateFlows, and mainWebViewIsReadyAndVisible combines overall visibility with the main web
 * view's readiness.
 */
package at.privatra.sdk.bluecodesdk.business.viewstate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take

internal class ViewStateRepository(coroutineScope: CoroutineScope) {
    val mainWebViewIsReady: MutableStateFlow<Boolean> = MutableStateFlow(false)

    var pinViewDidMount: Boolean = false
        set(value) {
            field = value
            updateFlows()
        }

    private val viewStates: MutableMap<Int, ViewState> = mutableMapOf()
    private val viewStateFlows: MutableMap<Int, MutableStateFlow<Boolean>> = mutableMapOf()

    private val anyVisible = MutableStateFlow(false)

    val isVisible: StateFlow<Boolean> = anyVisible
    /**
     * WhileSubscribed keeps the combine running only while collectors exist, starting from false.
     */
    val mainWebViewIsReadyAndVisible: StateFlow<Boolean> =
        combine(mainWebViewIsReady, isVisible) { ready, visible -> ready && visible }
            .stateIn(coroutineScope, SharingStarted.WhileSubscribed(), false)

    /** Marks the pin view as mounted once the main web view becomes ready. */
    init {
        coroutineScope.launch {
            mainWebViewIsReady.filter { it }.take(1).collect {
                pinViewDidMount = true
            }
        }
    }

    /**
     * Only ids that already have a flow from getViewState are recomputed; states stored for other
     * ids still count in the FOCUSED check. Example: id 1 FOCUSED and id 2 RESUMED before the pin
     * view mounts give 1 false and 2 true.
     */
    private fun updateFlows() {
        viewStateFlows.forEach { (id, flow) ->
            val viewState = viewStates[id]
            val visible: Boolean = if (viewState == null || viewState == ViewState.PAUSED) {
                false
            } else if (viewState == ViewState.FOCUSED) {
                pinViewDidMount
            } else {
                viewStates.containsValue(ViewState.FOCUSED)
            }
            flow.value = visible
        }
        anyVisible.value = viewStateFlows.values.any { it.value }
    }

    /**
     * Creates the flow on first request, starting false until the next updateFlows.
     */
    fun getViewState(id: Int): StateFlow<Boolean> = viewStateFlows.getOrPut(id) { MutableStateFlow(false) }
        .asStateFlow()

    fun updateViewState(id: Int, viewState: ViewState) {
        viewStates[id] = viewState
        updateFlows()
    }

    internal enum class ViewState {
        RESUMED,
        FOCUSED,
        NOT_FOCUSED,
        PAUSED,
    }
}
