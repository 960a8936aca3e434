/*
 * Bluebuy screen events, each of type INTERNAL; payment data always travels with a request and
 * optionally with an error.
 */
package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType
import at.privatra.sdk.ui.business.models.BCUiBluebuyPaymentData

// The vending machine purchase's events.

internal class BCUiBluebuyViewEventOnRequestPayment(val paymentData: BCUiBluebuyPaymentData) :
    BCUiBluebuyViewEvent(BCUiEventType.INTERNAL)

internal class BCUiBluebuyViewEventOnError(val error: BCUiError, val paymentData: BCUiBluebuyPaymentData? = null) :
    BCUiBluebuyViewEvent(BCUiEventType.INTERNAL)

/**
 * Carries no data, so it is a singleton matched by identity.
 */
internal object BCUiBluebuyViewEventOnSuccess : BCUiBluebuyViewEvent(BCUiEventType.INTERNAL)
