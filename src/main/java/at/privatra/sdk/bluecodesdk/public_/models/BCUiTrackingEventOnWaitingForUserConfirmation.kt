package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Waiting for the user to confirm
 */
public object BCUiTrackingEventOnWaitingForUserConfirmation : BCUiTrackingEvent()
