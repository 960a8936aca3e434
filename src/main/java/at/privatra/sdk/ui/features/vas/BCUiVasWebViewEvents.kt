/*
 * Events of the value-added-service web view, all typed INTERNAL: loads with an optional external
 * flag that is false by default, title changes, errors, overlays and payments, plus signals
 * without data for close, onboarding and scanner. The overlay height is an integer percentage, and
 * the overlay options stay a nullable string.
 */
package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

// The value-added-service web view's events.

class BCUiVasWebViewEventOnLoad(val url: String, val loadExternal: Boolean = false) : BCUiVasWebViewEvent(BCUiEventType.INTERNAL)

class BCUiVasWebViewEventOnTitleUpdated(val title: String?) : BCUiVasWebViewEvent(BCUiEventType.INTERNAL)

class BCUiVasWebViewEventOnError(val errorType: BCUiError) : BCUiVasWebViewEvent(BCUiEventType.INTERNAL)

class BCUiVasWebViewEventOnOverlayWebView(
    val url: String,
    val title: String?,
    val heightInPercent: Int,
    val options: String?
) : BCUiVasWebViewEvent(BCUiEventType.INTERNAL)

object BCUiVasWebViewEventOnClose : BCUiVasWebViewEvent(BCUiEventType.INTERNAL)

object BCUiVasWebViewEventOnOnboarding : BCUiVasWebViewEvent(BCUiEventType.INTERNAL)

class BCUiVasWebViewEventOnPayment(val paymentParams: String, val isOverlayWebView: Boolean) : BCUiVasWebViewEvent(BCUiEventType.INTERNAL)

object BCUiVasWebViewEventOnScanner : BCUiVasWebViewEvent(BCUiEventType.INTERNAL)
