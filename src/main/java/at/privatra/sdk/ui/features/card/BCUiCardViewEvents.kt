/*
 * Events the card screen posts, all typed INTERNAL. Those carrying a card id, url, error or flag
 * are classes. The payload-free ones are singleton objects that a when can match by equality, as
 * the payment fragment does with the mCommerce cancel event. The names mix BCUi and BCUI prefixes,
 * so matching must use each exact name.
 */
package at.privatra.sdk.ui.features.card

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

// The card screen's events.

internal class BCUiCardViewEventOnCardChanged(val cardId: String?) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

/**
 * forceHide defaults to false, so a plain click event carries no forced hide.
 */
internal class BCUiCardViewEventOnWarningClicked(val forceHide: Boolean = false) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

/**
 * Both fields default, so BCUiCardViewEventOnOnboarding() carries an empty title and a null url.
 */
internal class BCUiCardViewEventOnOnboarding(val title: String = "", val url: String? = null) :
    BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal class BCUiCardViewEventOnLoadInternal(val title: String, val url: String) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal class BCUiCardViewEventOnLoadExternal(val url: String) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal class BCUiCardViewEventOnLoadDeepLink(val url: String) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal class BCUICardViewEventOnCardContainerIsScrolling(val isScrolling: Boolean) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal class BCUICardViewEventOnMCommerceError(val error: BCUiError) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal class BCUICardViewEventOnOverlayMiniAppResult(val resultUrl: String) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal class BCUICardViewEventOnVASMiniAppResult(val resultUrl: String) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal object BCUICardViewEventOnMCommerceCancelled : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal object BCUICardViewEventOnTokenBurned : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal object BCUiCardViewEventOnBarcodeSyncCompleted : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal object BCUiCardViewEventOnOnlineBarcodeSyncCompleted : BCUiCardViewEvent(BCUiEventType.INTERNAL)

/**
 * This and the delete event require a card id, unlike BCUiCardViewEventOnCardChanged, whose id may
 * be null.
 */
internal class BCUiCardViewEventOnCancelOnboarding(val cardId: String) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal class BCUiCardViewEventOnDeleteAccount(val cardId: String) : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal object BCUiCardViewEventOnReloadBarcode : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal object BCUiCardViewEventOnScanClicked : BCUiCardViewEvent(BCUiEventType.INTERNAL)

internal object BCUiCardViewEventOnSettingsClicked : BCUiCardViewEvent(BCUiEventType.INTERNAL)
