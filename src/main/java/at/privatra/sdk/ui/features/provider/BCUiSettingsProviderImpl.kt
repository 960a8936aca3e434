/*
 * Builds the settings menu entries for the card menu, choosing them from the PIN lock state,
 * config flags, stored user preferences and card availability. Each entry carries a
 * customActionBlock that either flips a stored preference or posts an event through
 * NotificationRepository for other screens to handle. Turning biometrics on takes two steps: the
 * toggle posts a request to open the PIN view, then subscriptions kept in one shared
 * CompositeDisposable wait for a PIN-verified event or for the app to go to the background.
 * dispose() ends that container, and the next getCustomSettings call replaces it.
 */
package at.privatra.sdk.ui.features.provider

import android.content.Context

import at.privatra.sdk.token.BCCardMenuItemType
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.token.injection.BCTokenDependencyProvider
import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.pin.BCUiPinViewEvent
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.features.settings.BCUiSettingsViewEventOnOnboardingClicked
import at.privatra.sdk.ui.presentation.extensions.getCustomString
import at.privatra.sdk.ui.presentation.extensions.getResourceUriString
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.utils.rx.subscribeIO

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Its Disposable state is only the disposables container, which the biometrics flow fills and
 * empties.
 */
internal class BCUiSettingsProviderImpl(
    private val context: Context,
    private val notificationRepository: NotificationRepository,
    private val userRepository: UserRepository,
    private val pinRepository: PinRepository,
    private val lifecycleObserver: LifecycleObserver,
    private val cardRepository: CardRepository,
    private val settingsRepository: SettingsRepository,
) : BCUiSettingsProvider, Disposable {

    /**
     * Returns a new list on each call, in this order: legal, biometrics, sound, vibration, change
     * PIN, add card, additionalSettingItems, and reset last.
     */
    override fun getCustomSettings(): List<BCCardMenuSectionItem> {
            // A disposed CompositeDisposable disposes anything added to it at once, so a fresh one
            // is needed before the biometrics toggle can subscribe again.
            if (isDisposed()) {
                disposables = CompositeDisposable()
            }

            // blockingFirst holds the calling thread until isLocked emits its first value.
            val isLocked = pinRepository
                .isLocked
                .blockingFirst()

            val isNotLocked = isLocked.not()
            val items = mutableListOf<BCCardMenuSectionItem>()

            if (settingsRepository.config.enableLegalPage) {
                val privacyUrl = BCTokenDependencyProvider.tokenManager.privacyUrl
                // Without a privacy URL the legal entry is left out even when the config enables
                // it.
                if (privacyUrl != null) {
                    items.add(BCCardMenuSectionItem(
                        iconUrl = context.getResourceUriString(R.drawable.bcui_ic_legal), iconDarkModeUrl = null,
                        displayTitle = context.getCustomString(R.string.bcui_legal_title),
                        itemType = BCCardMenuItemType.URL,
                        menuItemUrl = privacyUrl,
                    ))
                }
            }

            // When locked, the list holds at most the legal entry, the additional items and reset.
            if (isNotLocked) {
                // The biometrics toggle needs both device support and PIN verification turned on.
                if (pinRepository.isBiometricsAvailable() && userRepository.pinVerificationEnabled) {
                    items.add(
                        BCCardMenuSectionItem(
                            displayTitle = context.getString(R.string.bcui_settings_biometrics),
                            iconUrl = context.getResourceUriString(R.drawable.bcui_ic_biometrics), iconDarkModeUrl = null,
                            toggleEnabled = userRepository.useBiometrics,
                            itemType = BCCardMenuItemType.TOGGLE
                        ).apply {
                            // Turning biometrics off happens at once, but turning it on waits for
                            // PIN verification. The lambda captures the same items list that is
                            // returned, so setting toggleEnabled here updates the entry the caller
                            // holds, found by matching its title.
                            customActionBlock = {
                                if (userRepository.useBiometrics) {
                                    userRepository.useBiometrics = false
                                    // Cancels any PIN wait left from an earlier tap, so an old
                                    // verification cannot switch biometrics back on.
                                    disposables.clear()
                                    items
                                        .firstOrNull { it.displayTitle == context.getString(R.string.bcui_settings_biometrics) }
                                        ?.toggleEnabled = false
                                } else {
                                    // Clearing first means repeated taps keep only one background
                                    // watcher and one PIN listener.
                                    disposables.clear()
                                    notificationRepository.post(BCUiPaymentViewEventOnOpenPinView(false, true))
                                    // The filter lets through only false values, so leaving the
                                    // foreground disposes the whole container.
                                    disposables.add(lifecycleObserver.isForeground().filter { !it }.subscribeIO { disposeOnBackground(it) })
                                    // Every PIN view event goes to enableBiometricsOnPinVerified,
                                    // which ignores all but a successful verification.
                                    disposables.add(notificationRepository.pinViewEvent.subscribeIO { enableBiometricsOnPinVerified(items, it) })
                                }
                            }
                        }
                    )
                }

                items.add(
                    BCCardMenuSectionItem(
                        displayTitle = context.getString(R.string.bcui_settings_sound),
                        iconUrl = context.getResourceUriString(R.drawable.bcui_ic_sound), iconDarkModeUrl = null,
                        toggleEnabled = userRepository.canPlaySound,
                        itemType = BCCardMenuItemType.TOGGLE
                    ).apply {
                        // Inverts the stored value only; this entry's toggleEnabled is not changed
                        // here.
                        customActionBlock = {
                            userRepository.canPlaySound = userRepository.canPlaySound.not()
                        }
                    }
                )

                items.add(
                    BCCardMenuSectionItem(
                        displayTitle = context.getString(R.string.bcui_settings_vibrate),
                        iconUrl = context.getResourceUriString(R.drawable.bcui_ic_vibration), iconDarkModeUrl = null,
                        toggleEnabled = userRepository.canVibrate,
                        itemType = BCCardMenuItemType.TOGGLE
                    ).apply {
                        // Same pattern as sound: flips the stored vibration flag without touching
                        // the entry.
                        customActionBlock = {
                            userRepository.canVibrate = userRepository.canVibrate.not()
                        }
                    }
                )

                if (userRepository.pinVerificationEnabled) {
                    items.add(
                        BCCardMenuSectionItem(
                            displayTitle = context.getString(R.string.bcui_settings_changePin),
                            iconUrl = context.getResourceUriString(R.drawable.bcui_ic_change_pin), iconDarkModeUrl = null,
                            itemType = BCCardMenuItemType.CUSTOM_ACTION
                        ).apply {
                            // Only posts the request; the PIN change itself is handled by whoever
                            // listens for this event.
                            customActionBlock = {
                                notificationRepository.post(
                                    BCUiPaymentViewEventOnOpenPinView(
                                        changePin = true
                                    )
                                )
                            }
                        }
                    )
                }
            }

            // Reads isLocked again with a second blocking call. Example: not locked, cardIds
            // ["A"], default card available, so the add-card entry appears; if cardIds held
            // "DEFAULT_CARD" it would not.
            if (pinRepository.isLocked.blockingFirst().not() &&
                cardRepository.cardIds
                    .blockingFirst()
                    .contains("DEFAULT_CARD").not() &&
                cardRepository.isDefaultCardAvailable()
            ) {
                items.add(
                    BCCardMenuSectionItem(
                        displayTitle = context
                            .getCustomString(R.string.bcui_cardcell_default_additionalcard_button),
                        iconUrl = context
                            .getResourceUriString(R.drawable.bcui_ic_credit_card), iconDarkModeUrl = null,
                        itemType = BCCardMenuItemType.CUSTOM_ACTION
                    )
                        .apply {
                            customActionBlock = {
                                notificationRepository.post(BCUiSettingsViewEventOnOnboardingClicked)
                            }
                        }
                )
            }

            // Added before reset so the reset entry stays last; null adds nothing.
            additionalSettingItems?.let { items.addAll(it) }

            items.add(
                BCCardMenuSectionItem(
                    displayTitle = context.getCustomString(R.string.bcui_settings_resetApp),
                    iconUrl = context.getResourceUriString(R.drawable.bcui_ic_reset), iconDarkModeUrl = null,
                    itemType = BCCardMenuItemType.CUSTOM_ACTION_WARNING
                ).apply {
                    // Reset only posts an event; this provider changes no data itself.
                    customActionBlock = {
                        notificationRepository.post(BCUiPaymentViewEventOnSdkResetClicked)
                    }
                }
            )

            return items
        }

    // Drops the pending PIN subscriptions once the app leaves the foreground
    private fun disposeOnBackground(isForeground: Boolean) {
        // Disposes the whole container rather than clearing it, so both pending subscriptions end.
        dispose()
    }

    private fun enableBiometricsOnPinVerified(
        items: MutableList<BCCardMenuSectionItem>,
        event: BCUiPinViewEvent
    ) {
        // Events other than a verified PIN leave both subscriptions in place, so the wait goes on.
        when (event) {
            is BCUiPinViewEventOnPinVerified -> {
                userRepository.useBiometrics = true
                // Clearing after success stops the background watcher and this listener, which
                // makes the enable happen once.
                disposables.clear()
                items
                    .firstOrNull { it.displayTitle == context.getString(R.string.bcui_settings_biometrics) }
                    ?.toggleEnabled = true
            }
            else -> {}
        }
    }

    /**
     * Shared by every biometrics action, and replaced by getCustomSettings once disposed.
     */
    private var disposables = CompositeDisposable()

    override fun dispose() {
        // Afterwards isDisposed is true until the next getCustomSettings call.
        disposables.dispose()
    }

    /**
     * Set from inside the module; read only when the list is built, so later changes appear on the
     * next call.
     */
    internal var additionalSettingItems: List<BCCardMenuSectionItem>? = null

    /**
     * Reports on the current container, which getCustomSettings may have replaced.
     */
    override fun isDisposed(): Boolean = disposables.isDisposed
}
