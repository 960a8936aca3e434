package at.privatra.sdk.bluecodesdk.features.main

/**
 * VAS fullscreen bottom sheet change observer.
 *  Observes isVasFullscreenEnabled (Boolean).
 */
internal class VasFullscreenObserver(
    private val fragment: MainFragment
) {
    /**
     * Suspends for as long as the flow keeps emitting, so the caller's coroutine scope decides
     * when observing stops.
     */
    suspend fun observe() {
        fragment.viewModel.isVasFullscreenEnabled
            .collect(VasFullscreenCollector(fragment))
    }
}
