package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Custom layout is presented
 */
public object BCUiTrackingEventOnShowCustomLayoutComponents : BCUiTrackingEvent()
