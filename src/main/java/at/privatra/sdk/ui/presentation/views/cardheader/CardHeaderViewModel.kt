/*
 * Turns a nullable CardHeaderModel into header state and connects it to the
 * NotificationRepository. Title and icon states are read once, at construction. The click lambdas
 * post card-view events. In init it subscribes to cardViewEvent and feeds scrolling flags into
 * isTitleHidden, which the view observes. dispose ends that subscription.
 */
package at.privatra.sdk.ui.presentation.views.cardheader

import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnCardContainerIsScrolling
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnScanClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnSettingsClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.utils.rx.subscribeIO
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.inject

@Suppress("SpellCheckingInspection")
class CardHeaderViewModel(
    cardHeaderModel: CardHeaderModel?
) : KoinComponent {

    private val disposables = CompositeDisposable()

    private val notificationRepository: NotificationRepository by inject()
    /**
     * A null model gives an empty title and null icon states, and the view hides icons whose state
     * is null.
     */
    val title = cardHeaderModel?.cardName.orEmpty()
    val scanIconState = cardHeaderModel?.showScanButton
    val warningIconState = cardHeaderModel?.showWarningButton
    val settingsIconState = cardHeaderModel?.showSettingsButton
    /**
     * Starts at false, so a new subscriber first receives "title shown".
     */
    val isTitleHidden = BehaviorRelay.createDefault(false)
    val onScanClicked: () -> Unit = {
        notificationRepository.post(BCUiCardViewEventOnScanClicked)
    }
    /**
     * A new warning event is built on each click, while the scan and settings events are posted
     * without a constructor call.
     */
    val onWarningClicked: () -> Unit = {
        notificationRepository.post(BCUiCardViewEventOnWarningClicked())
    }
    val onSettingsClicked: () -> Unit = {
        notificationRepository.post(BCUiCardViewEventOnSettingsClicked)
    }

    init {
        disposables.add(
            notificationRepository.cardViewEvent.subscribeIO { event ->
                if (event is BCUICardViewEventOnCardContainerIsScrolling) {
                    isTitleHidden.accept(event.isScrolling)
                }
            }
        )
    }

    fun dispose() {
        // After this the CompositeDisposable stays disposed, and isTitleHidden no longer follows
        // scroll events.
        disposables.dispose()
    }
}
