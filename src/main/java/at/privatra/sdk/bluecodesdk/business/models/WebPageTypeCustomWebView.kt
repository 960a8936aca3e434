package at.privatra.sdk.bluecodesdk.business.models

/**
 * A WebPageType holding the URL to show in a custom web view.
 */
internal class WebPageTypeCustomWebView(val url: String) : WebPageType()
