package at.privatra.sdk.token

/**
 * Texts of the system biometric prompt shown by [BCTokenManager.unlockWithBiometric].
 */
data class BCBiometricPromptInfo(
    val title: String,
    val subtitle: String?,
    val description: String?,
    val negativeButtonText: String,
)
