/*
 * Base fragment that NavigationServiceImpl searches ancestors for, to host bottom sheets; mode
 * defaults to CONTAINER.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

import androidx.fragment.app.Fragment

abstract class NavigationHandler : Fragment() {

    enum class Mode {
        CONTAINER,
        OVERLAY
    }

    open var mode: Mode = Mode.CONTAINER
}
