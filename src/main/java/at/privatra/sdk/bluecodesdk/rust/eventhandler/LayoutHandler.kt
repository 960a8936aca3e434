/*
 * Turns layout events from the JS bridge into UI state: it stores the card area height and tracks
 * mounting and visibility of a custom header and footer in UiStateRepository. Mount and unmount
 * set a per-instance flag that gates later show events, while hide only changes visibility. A
 * companion helper works in the other direction, reporting a fragment's measured height to the
 * main bridge and saving it as the header height.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.presentation.extensions.observeHeight
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CustomLayoutComponent
import at.privatra.sdk.bluecodesdk.rust.dtos.LayoutComponent
import at.privatra.sdk.bluecodesdk.rust.dtos.LayoutPositionDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toDpi
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class LayoutHandler(
    private val uiStateRepository: UiStateRepository,
) : EventHandler {

    /**
     * Returns true once any of the five layout events is applied, even when its payload leads to
     * no change, and false for every other event.
     */
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        when (event) {
            is BridgeEvent.SetComponentLayoutSize -> {
                // Only the cards component with a height is stored: id CARDS with height 120 sets
                // cardViewHeight to 120, while a null height or any other id is dropped.
                if (event.payload.id == LayoutComponent.CARDS && event.payload.height != null) {
                    uiStateRepository.cardViewHeight.value = event.payload.height
                }
            }

            is BridgeEvent.MountCustomLayoutComponent -> when (event.payload.component) {
                CustomLayoutComponent.HEADER -> {
                    headerMounted = true
                    uiStateRepository.headerViewIsVisible.value = true
                }

                CustomLayoutComponent.FOOTER -> {
                    footerMounted = true
                    uiStateRepository.footerViewIsVisible.value = true
                }

                CustomLayoutComponent.UNKNOWN_COMPONENT -> {}
            }

            // Showing only takes effect for components that are currently mounted
            is BridgeEvent.ShowCustomLayoutComponent -> when (event.payload.component) {
                CustomLayoutComponent.HEADER -> {
                    if (headerMounted) {
                        uiStateRepository.headerViewIsVisible.value = true
                    }
                }

                CustomLayoutComponent.FOOTER -> {
                    if (footerMounted) {
                        uiStateRepository.footerViewIsVisible.value = true
                    }
                }

                CustomLayoutComponent.UNKNOWN_COMPONENT -> {}
            }

            is BridgeEvent.HideCustomLayoutComponent -> when (event.payload.component) {
                // Hiding leaves the mounted flag set, so a later show event can make the component
                // visible again.
                CustomLayoutComponent.HEADER -> uiStateRepository.headerViewIsVisible.value = false
                CustomLayoutComponent.FOOTER -> uiStateRepository.footerViewIsVisible.value = false
                CustomLayoutComponent.UNKNOWN_COMPONENT -> {}
            }

            is BridgeEvent.UnmountCustomLayoutComponent -> when (event.payload.component) {
                CustomLayoutComponent.HEADER -> {
                    // Unmounting also clears the flag, so show events are ignored until the next
                    // mount event.
                    uiStateRepository.headerViewIsVisible.value = false
                    headerMounted = false
                }

                CustomLayoutComponent.FOOTER -> {
                    uiStateRepository.footerViewIsVisible.value = false
                    footerMounted = false
                }

                CustomLayoutComponent.UNKNOWN_COMPONENT -> {}
            }

            else -> return false
        }
        return true
    }

    /**
     * Mount state belongs to each handler instance and is separate from visibility; it starts
     * false, so a show before any mount does nothing.
     */
    private var headerMounted = false
    private var footerMounted = false

    internal companion object {
        /**
         * Adds a lifecycle observer that starts watching the fragment's view height on each
         * onStart; if the view is null at that point, nothing is watched.
         */
        fun observeHeaderViewHeight(fragment: Fragment) {
            fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    fragment.view?.observeHeight { top ->
                        val message = LayoutPositionDto(LayoutComponent.CARDS, top.toDpi)
                        NativeJsBridge.setComponentLayoutPosition(
                            DependencyProvider.bridgeEventHandler.mainBridge.bridge, message.toJson()
                        )
                        DependencyProvider.uiStateRepository.headerViewHeight.value = top.toDpi
                    }
                }
            })
        }
    }

}
