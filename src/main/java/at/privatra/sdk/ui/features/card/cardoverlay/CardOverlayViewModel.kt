/*
 * Turns a BCOverlay into display values and click behavior for CardOverlayView. Colors depend only
 * on the overlay type, and a null type is styled like WARNING; texts fall back to empty strings.
 * Both button visibility and button clicks depend on each button's action. Link actions normalize
 * the URL and post an event to the NotificationRepository, chosen by target, while HIDE and CUSTOM
 * call the optional lambdas passed to the constructor.
 */
package at.privatra.sdk.ui.features.card.cardoverlay

import androidx.annotation.ColorRes
import at.privatra.sdk.token.BCOverlay
import at.privatra.sdk.token.BCOverlayAction
import at.privatra.sdk.token.BCOverlayButton
import at.privatra.sdk.token.BCOverlayTarget
import at.privatra.sdk.token.BCOverlayType
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadDeepLink
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadExternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnLoadInternal
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnOnboarding
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.inject

/**
 * When hideAction or customAction is not given, clicks on HIDE or CUSTOM buttons do nothing.
 */
class CardOverlayViewModel(
    val overlay: BCOverlay,
    private val hideAction: (() -> Unit)? = null,
    private val customAction: (() -> Unit)? = null
) : KoinComponent {

    /**
     * Resolved lazily through Koin, so it is first looked up when a link button is clicked.
     */
    private val notificationRepository: NotificationRepository by inject()
    private val disposables = CompositeDisposable()

    val textColor: Int
        /**
         * BLOCKER gives white text on a light red background; WARNING or a null type gives blue
         * text on a light blue background.
         */
        @ColorRes get() = when (overlay.type) {
            BCOverlayType.BLOCKER -> android.R.color.white
            BCOverlayType.WARNING, null -> R.color.privatra_blue_ignore_mode
        }

    val backgroundColor: Int
        @ColorRes get() = when (overlay.type) {
            BCOverlayType.BLOCKER -> R.color.privatra_light_red
            BCOverlayType.WARNING, null -> R.color.privatra_light_blue_ignore_mode
        }

    val title: String
        get() = overlay.title ?: ""

    val message: String
        get() = overlay.body ?: ""

    /**
     * Counts buttons that are present, not buttons that are visible: a button whose action hides
     * it still counts. Example: primary set and secondary null gives 1.
     */
    val numOfButtons: Int
        get() = (if (overlay.primaryButton != null) 1 else 0) + if (overlay.secondaryButton != null) 1 else 0

    // PRIMARY BUTTONAREA
    val primaryButtonBackgroundColor: Int
        /**
         * The primary button swaps the overlay's colors: BLOCKER gives a white button with light
         * red text, WARNING gives a blue button with white text.
         */
        @ColorRes get() = when (overlay.type) {
            BCOverlayType.BLOCKER -> android.R.color.white
            BCOverlayType.WARNING, null -> R.color.privatra_blue_ignore_mode
        }

    val primaryButtonTextColor: Int
        @ColorRes get() = when (overlay.type) {
            BCOverlayType.BLOCKER -> R.color.privatra_light_red
            BCOverlayType.WARNING, null -> android.R.color.white
        }

    val primaryButtonTitle: String
        get() = overlay.primaryButton?.label ?: ""

    val primaryButtonVisibility: Boolean
        get() = isButtonVisible(overlay.primaryButton)

    /**
     * Does nothing when the overlay has no primary button.
     */
    fun onPrimaryButtonClicked() {
        overlay.primaryButton?.let {
            handleButtonAction(it)
        }
    }

    // SECONDARY BUTTON AREA
    val secondaryButtonTintColor: Int
        @ColorRes get() = when (overlay.type) {
            BCOverlayType.BLOCKER -> android.R.color.white
            BCOverlayType.WARNING, null -> R.color.privatra_blue_ignore_mode
        }

    val secondaryButtonTitle: String
        get() = overlay.secondaryButton?.label ?: ""

    val secondaryButtonVisibility: Boolean
        get() = isButtonVisible(overlay.secondaryButton)

    fun onSecondaryButtonClicked() {
        overlay.secondaryButton?.let {
            handleButtonAction(it)
        }
    }

    /**
     * ONBOARD and OPEN_URL buttons show only with a non-blank url and a non-null target; otherwise
     * they fall to the else branch and are hidden. HIDE and CUSTOM always show. A null button or a
     * null action gives false.
     */
    private fun isButtonVisible(button: BCOverlayButton?): Boolean =
        if ((button?.action == BCOverlayAction.ONBOARD || button?.action == BCOverlayAction.OPEN_URL)
            && !button?.url.isNullOrBlank()
            && button?.target != null
        ) {
            true
        } else button?.action == BCOverlayAction.HIDE || button?.action == BCOverlayAction.CUSTOM

    private fun handleButtonAction(button: BCOverlayButton) {
        // A null action does nothing. HIDE on a BLOCKER overlay is ignored, so a blocker is never
        // dismissed through a button.
        when (button.action) {
            // ONBOARD and OPEN_URL share openLink; the flag changes the posted event only for the
            // internal browser.
            BCOverlayAction.ONBOARD -> openLink(button.label, button.url, button.target, true)
            BCOverlayAction.OPEN_URL -> openLink(button.label, button.url, button.target, false)
            BCOverlayAction.HIDE -> {
                if (overlay.type != BCOverlayType.BLOCKER) this.hideAction?.invoke()
            }
            BCOverlayAction.CUSTOM -> this.customAction?.invoke()
            null -> {}
        }
    }

    private fun openLink(label: String?, url: String?, target: BCOverlayTarget?, isOnboarding: Boolean) {
        // Browser links are always opened with https, whatever scheme they came with; deep links keep their own
        val link = url?.let { if (target == BCOverlayTarget.DEEP_LINK) it else "https://" + it.removePrefix("https://").removePrefix("http://") }
        link?.let {
            when (target) {
                BCOverlayTarget.EXTERNAL_BROWSER -> notificationRepository.post(BCUiCardViewEventOnLoadExternal(link))
                // A null label is sent as an empty string.
                BCOverlayTarget.INTERNAL_BROWSER -> if (isOnboarding) {
                    notificationRepository.post(BCUiCardViewEventOnOnboarding(label ?: "", link))
                } else {
                    notificationRepository.post(BCUiCardViewEventOnLoadInternal(label ?: "", link))
                }
                BCOverlayTarget.DEEP_LINK -> notificationRepository.post(BCUiCardViewEventOnLoadDeepLink(link))
                null -> {}
            }
        }
    }

    fun dispose() {
        // A disposed CompositeDisposable stays disposed, so anything added to it later is disposed
        // at once.
        disposables.dispose()
    }
}
