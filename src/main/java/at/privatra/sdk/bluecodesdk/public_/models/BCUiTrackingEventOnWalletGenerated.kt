package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Wallet was generated
 */
public object BCUiTrackingEventOnWalletGenerated : BCUiTrackingEvent()
