package at.privatra.sdk.bluecodesdk.business.models

/**
 * A WebPageType holding the URL for a custom VAS web view.
 */
internal class WebPageTypeCustomVasWebView(val url: String) : WebPageType()
