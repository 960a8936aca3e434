/*
 * Stateless singleton event that passes BCUiEventType.ALL to its base constructor.
 */
package at.privatra.sdk.bluecodesdk.public_.models

object BCUiTrackingEventOnReuseableMerchantTokenDeclined : BCUiTrackingEvent(BCUiEventType.ALL)
