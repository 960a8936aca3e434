/*
 * Base fragment for navigation handlers, holding a mode that defaults to CONTAINER and can be set
 * to OVERLAY.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

abstract class BCUiNavigationHandler : BCUiBaseFragment() {

    enum class Mode {
        CONTAINER,
        OVERLAY
    }

    var mode: Mode = Mode.CONTAINER
}
