package at.privatra.sdk.bluecodesdk.public_.models

/**
 * User proceeded with wallet creation
 */
public object BCUiTrackingEventOnWelcomeViewContinue : BCUiTrackingEvent()
