package at.privatra.sdk.ui.presentation.viewservices.pin

import androidx.annotation.StringRes
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest

/**
 * Service that guides the flow to the correct view (welcome, legal or pin view) using the
 * given [navigationRequest].
 */
internal interface PinService {

    /**
     * Entry point of the chain: welcome, then legal, then pin; each step falls through to the next
     * when its page is not shown.
     */
    fun toFirstView(
        navigationRequest: ViewRequestImpl<NavigationRequest>,
        changePin: Boolean = false,
        useBiometrics: Boolean = false
    )

    fun toLegalOrPinView(
        navigationRequest: ViewRequestImpl<NavigationRequest>,
        changePin: Boolean = false,
        useBiometrics: Boolean = false
    )

    fun toPinView(
        navigationRequest: ViewRequestImpl<NavigationRequest>,
        changePin: Boolean = false,
        useBiometrics: Boolean = false
    )

    /**
     * Asks for the PIN in the PIN view's enter form on a bottom sheet over the current activity; a
     * complete PIN goes to [onPinEditingEnded], a wrong one is shown there and the sheet closes
     * when the wallet is reset. [error] is shown as the title when given.
     */
    fun requestPin(
        disableDelete: Boolean,
        onPinEditingEnded: (ByteArray) -> Unit,
        showBiometrics: Boolean,
        onBiometricsRequested: () -> Unit,
        @StringRes error: Int?
    )
}
