/*
 * Routes URLs the onboarding page tries to open by installing a customUrlLoading handler that
 * matches each URL prefix to a callback action. Returning true marks a URL as handled; false,
 * returned only for https pages off the Play Store, leaves it to the base client. When callback is
 * null, the handled branches do nothing.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import android.content.Context
import android.net.Uri

import at.privatra.sdk.bluecodesdk.business.models.BCUiHttpError
import at.privatra.sdk.bluecodesdk.features.webview.common.CommonWebViewClient

internal class OnboardingWebViewClient(
    context: Context,
    clearHistory: () -> Unit,
    loadUrl: (url: String) -> Unit,
    onInitialPageLoaded: (() -> Unit)? = null,
    goBack: () -> Unit,
    setVisibility: (visibility: Int) -> Unit,
    onPageLoaded: (() -> Unit)? = null,
) : CommonWebViewClient(
    context,
    clearHistory,
    loadUrl,
    onInitialPageLoaded,
    goBack,
    setVisibility,
    onPageLoaded = onPageLoaded,
) {
    init {
        // The label lets the https branch return false early instead of reaching the final true.
        customUrlLoading = customUrlLoading@{ url: String ->
            when {
                url.startsWith("privatra://") -> {
                    callback?.onClose()
                }

                url.startsWith("externalbrowser-allow-resume://") -> {
                    (callback as? OnboardingWebViewCallback)?.onAllowResumeOnboarding(true)
                    // Prefix length = 31 (externalbrowser-allow-resume://)
                    callback?.loadExternalBrowser("https://${url.substring(31, url.length)}")
                }

                // Same rewrite with an 18-character prefix, but the host is told resume is not
                // allowed.
                url.startsWith("externalbrowser://") -> {
                    (callback as? OnboardingWebViewCallback)?.onAllowResumeOnboarding(false)
                    // Prefix length = 18 (externalbrowser://)
                    callback?.loadExternalBrowser("https://${url.substring(18, url.length)}")
                }

                // Plain http links are reported as an HTTP error and not opened; Play Store http
                // links skip this branch and open externally.
                url.startsWith("http://") && Uri.parse(url).host != "play.google.com" -> {
                    callback?.onError(BCUiHttpError)
                }

                url.startsWith("https://") && Uri.parse(url).host != "play.google.com" -> {
                    return@customUrlLoading false
                }

                else -> callback?.loadExternalBrowser(url)
            }

            // Every branch except https reports the URL as handled.
            true
        }
    }

    companion object
}
