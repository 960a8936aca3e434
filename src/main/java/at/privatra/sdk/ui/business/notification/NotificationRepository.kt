/*
 * Gives each screen and view service its own RxJava stream, typed to that screen's events, while
 * producers use one entry point for all of them. post takes the common BCUiEvent supertype, so a
 * producer needs no reference to the stream its event ends up on. onErrorResponse wraps any
 * exception's message in a generic web view error and posts it. A null message becomes an empty
 * string.
 */
package at.privatra.sdk.ui.business.notification

import at.privatra.sdk.bluecodesdk.business.models.BCUiGenericError
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanViewEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEvent
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewEvent
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewEvent
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEvent
import at.privatra.sdk.ui.features.pin.BCUiPinViewEvent
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEvent
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEvent
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEvent
import at.privatra.sdk.ui.features.webview.BCUiWebViewEvent
import at.privatra.sdk.ui.features.webview.BCUiWebViewEventOnError
import at.privatra.sdk.ui.presentation.viewservices.dialog.DialogEvent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEvent

import io.reactivex.Observable

/**
 * The older UI's event bus: [post] hands an event to the stream of its kind (internal events) and
 * to a local broadcast (external events).
 */
internal interface NotificationRepository {
    /**
     * Exposed as Observable only, so subscribers can listen, but the interface gives no way to
     * emit except through post.
     */
    val webViewEvent: Observable<BCUiWebViewEvent>
    val vasWebViewEvent: Observable<BCUiVasWebViewEvent>
    val tutorialEvent: Observable<BCUiTutorialEvent>
    val pinViewEvent: Observable<BCUiPinViewEvent>
    val chooseProductViewEvent: Observable<ChooseProductViewEvent>
    val genericChooserViewEvent: Observable<GenericChooserViewEvent>
    val cardViewEvent: Observable<BCUiCardViewEvent>
    val scanViewEvent: Observable<BCUiScanViewEvent>
    val settingsViewEvent: Observable<BCUiSettingsViewEvent>
    val bottomSheetViewEvent: Observable<BottomSheetViewEvent>
    val paymentViewEvent: Observable<BCUiPaymentViewEvent>
    val bluebuyViewEvent: Observable<BCUiBluebuyViewEvent>
    /**
     * Navigation and dialog events serve view services rather than a single screen.
     */
    val navigationEvent: Observable<NavigationEvent>
    val dialogEvent: Observable<DialogEvent>

    /**
     * Callers pass any BCUiEvent without knowing which stream, if any, receives it.
     */
    fun post(event: BCUiEvent)

    /**
     * An error answer of the server is shown as the web view's error dialog, with its message.
     */
    fun onErrorResponse(error: Exception) = post(BCUiWebViewEventOnError(BCUiGenericError(error.message.orEmpty())))
}
