package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Unlock failed
 */
public object BCUiTrackingEventOnUnlockFailed : BCUiTrackingEvent()
