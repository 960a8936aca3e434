package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Unlock succeeded
 */
public object BCUiTrackingEventOnUnlockSuccessful : BCUiTrackingEvent()
