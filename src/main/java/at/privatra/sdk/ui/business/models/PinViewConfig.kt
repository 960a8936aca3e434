package at.privatra.sdk.ui.business.models

/**
 * Container class to carry configuration for the PinView
 *
 * @property pinLength                 : Length of the pin
 * @property useBiometrics             : Flag, whether biometrics can be used, too
 * @property numberOfMaxUnlockAttempts : Number of maximal failed attempts to input the pin
 */
internal data class PinViewConfig(
    val pinLength: PinLength,
    val useBiometrics: Boolean,
    val numberOfMaxUnlockAttempts: Int
)
