package at.privatra.sdk.bluecodesdk.features.main

/**
 * Applies setVasFullscreen to the Bottom Sheet state. The Bottom sheet state is set to either
 * STATE_EXPANDED or STATE_COLLAPSED.
 */
internal class SetVasFullscreenObserver(
    private val fragment: MainFragment
) {
    /**
     * Each emission from setVasFullscreen moves the sheet; this suspends while the flow is
     * collected.
     */
    suspend fun observe() {
        fragment.viewModel.setVasFullscreen
            .collect(SheetStateCollector(fragment))
    }
}
