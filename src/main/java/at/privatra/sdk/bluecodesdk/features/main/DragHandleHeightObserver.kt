package at.privatra.sdk.bluecodesdk.features.main

/**
 * Drag handle height observer. Observes vasDragHandlerHeight in Dp.
 */
internal class DragHandleHeightObserver(
    private val fragment: MainFragment
) {
    /**
     * Suspends until the collecting coroutine is cancelled or the flow completes.
     */
    suspend fun observe() {
        fragment.viewModel.vasDragHandlerHeight
            .collect(DragHandleHeightCollector(fragment))
    }
}
