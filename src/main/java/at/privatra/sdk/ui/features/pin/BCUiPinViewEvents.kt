/*
 * Singletons that carry no data and are all typed INTERNAL, so a receiver tells them apart only by
 * identity or type.
 */
package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

// The PIN screen's events.

internal object BCUiPinViewEventOnPinCreated : BCUiPinViewEvent(BCUiEventType.INTERNAL)

internal object BCUiPinViewEventOnPinChanged : BCUiPinViewEvent(BCUiEventType.INTERNAL)

/**
 * Plain verification; the biometric and settings variants below are separate objects, so code that
 * matches this one does not see them.
 */
internal object BCUiPinViewEventOnPinVerified : BCUiPinViewEvent(BCUiEventType.INTERNAL)

internal object BCUiPinViewEventOnPinVerifiedWithBiometrics : BCUiPinViewEvent(BCUiEventType.INTERNAL)

internal object BCUiPinViewEventOnPinVerifiedWithSettings : BCUiPinViewEvent(BCUiEventType.INTERNAL)

internal object BCUiPinViewEventOnPinForgot : BCUiPinViewEvent(BCUiEventType.INTERNAL)

internal object BCUiPinViewEventOnShowPinInfo : BCUiPinViewEvent(BCUiEventType.INTERNAL)

internal object BCUiPinViewEventOnBiometrics : BCUiPinViewEvent(BCUiEventType.INTERNAL)

internal object BCUIPinViewEventOnNeedsAuthentication : BCUiPinViewEvent(BCUiEventType.INTERNAL)
