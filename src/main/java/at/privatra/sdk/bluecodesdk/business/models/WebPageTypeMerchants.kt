/*
 * A data-free WebPageType for the merchants page; the single object is the value.
 */
package at.privatra.sdk.bluecodesdk.business.models

internal object WebPageTypeMerchants : WebPageType()
