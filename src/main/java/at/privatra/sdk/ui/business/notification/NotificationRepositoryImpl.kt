/*
 * Routes UI events by their event type: INTERNAL events go to in-process RxJava relays, EXTERNAL
 * events go out as local broadcasts, and ALL events take both paths. Each feature area has its own
 * PublishRelay, which subscribers see as a read-only Observable. relayEvent picks the relay from
 * the event's runtime class. A broadcast carries the event in the "DATA" extra under the event's
 * actionName, and Intent.toBCUiEvent reads it back from there. PublishRelay keeps no history, so a
 * subscriber only sees events posted after it subscribes.
 */
package at.privatra.sdk.ui.business.notification

import android.content.Context
import android.content.Intent

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEvent
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewEvent
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetViewEvent
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewEvent
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEvent
import at.privatra.sdk.ui.features.pin.BCUiPinViewEvent
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanViewEvent
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEvent
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialEvent
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewEvent
import at.privatra.sdk.ui.features.webview.BCUiWebViewEvent
import at.privatra.sdk.ui.presentation.viewservices.dialog.DialogEvent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationEvent

import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable

/**
 * Holds the Context only to get the LocalBroadcastManager instance.
 */
internal class NotificationRepositoryImpl(
    private val context: Context
) : NotificationRepository {

    /**
     * Each relay is typed to one event family. The public Observable is the same object under a
     * wider type, so callers can subscribe but cannot push.
     */
    private val webViewRelay = PublishRelay.create<BCUiWebViewEvent>()
    override val webViewEvent: Observable<BCUiWebViewEvent> = webViewRelay
    private val vasWebViewRelay = PublishRelay.create<BCUiVasWebViewEvent>()
    override val vasWebViewEvent: Observable<BCUiVasWebViewEvent> = vasWebViewRelay
    private val tutorialRelay = PublishRelay.create<BCUiTutorialEvent>()
    override val tutorialEvent: Observable<BCUiTutorialEvent> = tutorialRelay
    private val pinViewRelay = PublishRelay.create<BCUiPinViewEvent>()
    override val pinViewEvent: Observable<BCUiPinViewEvent> = pinViewRelay
    private val chooseProductRelay = PublishRelay.create<ChooseProductViewEvent>()
    override val chooseProductViewEvent: Observable<ChooseProductViewEvent> = chooseProductRelay
    private val genericChooserRelay = PublishRelay.create<GenericChooserViewEvent>()
    override val genericChooserViewEvent: Observable<GenericChooserViewEvent> = genericChooserRelay
    private val cardViewRelay = PublishRelay.create<BCUiCardViewEvent>()
    override val cardViewEvent: Observable<BCUiCardViewEvent> = cardViewRelay
    private val scanViewRelay = PublishRelay.create<BCUiScanViewEvent>()
    override val scanViewEvent: Observable<BCUiScanViewEvent> = scanViewRelay
    private val settingsViewRelay = PublishRelay.create<BCUiSettingsViewEvent>()
    override val settingsViewEvent: Observable<BCUiSettingsViewEvent> = settingsViewRelay
    private val bottomSheetViewRelay = PublishRelay.create<BottomSheetViewEvent>()
    override val bottomSheetViewEvent: Observable<BottomSheetViewEvent> = bottomSheetViewRelay
    private val paymentViewRelay = PublishRelay.create<BCUiPaymentViewEvent>()
    override val paymentViewEvent: Observable<BCUiPaymentViewEvent> = paymentViewRelay
    private val bluebuyViewRelay = PublishRelay.create<BCUiBluebuyViewEvent>()
    override val bluebuyViewEvent: Observable<BCUiBluebuyViewEvent> = bluebuyViewRelay
    private val navigationEventRelay = PublishRelay.create<NavigationEvent>()
    override val navigationEvent: Observable<NavigationEvent> = navigationEventRelay
    private val dialogEventRelay = PublishRelay.create<DialogEvent>()
    override val dialogEvent: Observable<DialogEvent> = dialogEventRelay

    /**
     * The when covers every BCUiEventType value, so a new enum value needs a branch here. For
     * example, a BCUiTrackingEventIsLoading has type ALL, so it goes through relayEvent and then
     * broadcastEvent. It matches no relay type, so only the broadcast delivers it.
     */
    override fun post(event: BCUiEvent) =
        when (event.eventType) {
            BCUiEventType.INTERNAL -> {
                relayEvent(event)
            }
            BCUiEventType.EXTERNAL -> {
                broadcastEvent(event)
            }
            // The relay runs first, so in-process subscribers get the event before the broadcast
            // is sent.
            BCUiEventType.ALL -> {
                relayEvent(event)
                broadcastEvent(event)
            }
        }

    private fun broadcastEvent(event: BCUiEvent) {
        // The event goes in as an extra, so its BCUiEvent type must be Parcelable or Serializable
        // for putExtra to take it. Receivers filter on actionName.
        val intent = Intent(event.actionName).putExtra("DATA", event)
        // LocalBroadcastManager delivers only inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Dispatches on the runtime type and the first match wins, so an event that fits several
     * families reaches only the first relay listed. Events that match none, such as the tracking
     * events, are dropped without notice.
     */
    private fun relayEvent(event: BCUiEvent) {
        when (event) {
            is BCUiWebViewEvent -> {
                webViewRelay.accept(event)
            }
            is BCUiVasWebViewEvent -> {
                vasWebViewRelay.accept(event)
            }
            is BCUiTutorialEvent -> {
                tutorialRelay.accept(event)
            }
            is BCUiPinViewEvent -> {
                pinViewRelay.accept(event)
            }
            is ChooseProductViewEvent -> {
                chooseProductRelay.accept(event)
            }
            is GenericChooserViewEvent -> {
                genericChooserRelay.accept(event)
            }
            is BCUiCardViewEvent -> {
                cardViewRelay.accept(event)
            }
            is BCUiScanViewEvent -> {
                scanViewRelay.accept(event)
            }
            is BCUiSettingsViewEvent -> {
                settingsViewRelay.accept(event)
            }
            is BottomSheetViewEvent -> {
                bottomSheetViewRelay.accept(event)
            }
            is BCUiPaymentViewEvent -> {
                paymentViewRelay.accept(event)
            }
            is BCUiBluebuyViewEvent -> {
                bluebuyViewRelay.accept(event)
            }
            is NavigationEvent -> {
                navigationEventRelay.accept(event)
            }
            is DialogEvent -> {
                dialogEventRelay.accept(event)
            }
            else -> {
                // Nothing to do
            }
        }
    }
}
