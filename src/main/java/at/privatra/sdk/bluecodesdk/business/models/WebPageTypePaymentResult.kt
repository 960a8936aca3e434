/*
 * A data-free WebPageType for the payment result page; the single object is the value.
 */
package at.privatra.sdk.bluecodesdk.business.models

internal object WebPageTypePaymentResult : WebPageType()
