package at.privatra.sdk.bluecodesdk.public_.models

/**
 * User landed on welcome view
 */
public data object BCUiTrackingEventOnWelcomeViewDidMount : BCUiTrackingEvent()
