/*
 * Internal events of the payment screen, all typed INTERNAL; the PIN-open event carries two flags,
 * change PIN and use biometrics, and both are false unless set.
 */
package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

// The payment screen's events.

internal class BCUiPaymentViewEventOnOpenPinView(val changePin: Boolean = false, val useBiometrics: Boolean = false) :
    BCUiPaymentViewEvent(BCUiEventType.INTERNAL)

internal object BCUiPaymentViewEventOnSdkResetClicked : BCUiPaymentViewEvent(BCUiEventType.INTERNAL)

internal object BCUiPaymentViewEventPaymentOnboardingReady : BCUiPaymentViewEvent(BCUiEventType.INTERNAL)
