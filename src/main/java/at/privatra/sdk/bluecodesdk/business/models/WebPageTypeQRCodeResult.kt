/*
 * A WebPageType holding a URL. openInBottomSheet is true unless the caller passes false.
 */
package at.privatra.sdk.bluecodesdk.business.models

internal class WebPageTypeQRCodeResult(
    val url: String,
    val openInBottomSheet: Boolean = true
) : WebPageType()
