/*
 * A WebPageType for VAS with no fields; the object itself is the value.
 */
package at.privatra.sdk.bluecodesdk.business.models

internal object WebPageTypeVas : WebPageType()
