package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Custom layout is closed
 */
public object BCUiTrackingEventOnUnmountCustomLayoutComponents : BCUiTrackingEvent()
