package at.privatra.sdk.bluecodesdk.public_.models

/**
 * Settings screen is about to open
 */
public object BCUiTrackingEventOnSettingsWillOpen : BCUiTrackingEvent()
