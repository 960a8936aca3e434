package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Wallet generation failed
 */
public object BCUiTrackingEventOnWalletGenerationFailed : BCUiTrackingEvent()
