/*
 * Routes each URL the page navigates to by its prefix: the privatra scheme closes the view, the
 * two externalbrowser schemes set whether resuming is allowed and then open the rest of the URL as
 * https in an external browser, http is reported as an error, and anything else, including Play
 * Store links, goes to the external browser.
 */
package at.privatra.sdk.ui.features.webview

import android.content.Context
import android.net.Uri
import at.privatra.sdk.bluecodesdk.business.models.BCUiHttpError
import at.privatra.sdk.ui.features.common.webview.CommonWebViewClient

internal class WebViewClient(
    context: Context,
    clearHistory: () -> Unit,
    loadUrl: (String) -> Unit,
    goBack: () -> Unit,
    setVisibility: (Int) -> Unit,
    onTitleUpdated: (String?) -> Unit,
) : CommonWebViewClient(
    context,
    clearHistory,
    loadUrl,
    null,
    goBack,
    setVisibility,
    onTitleUpdated
) {

    companion object {

        private const val PRIVATRA_SCHEME = "privatra://"
        private const val HTTP_SCHEME = "http://"
        private const val HTTPS_SCHEME = "https://"
        private const val EXTERNAL_RESUME_SCHEME = "externalbrowser-allow-resume://"
        private const val EXTERNAL_SCHEME = "externalbrowser://"
        private const val GOOGLE_PLAY_HOST = "play.google.com"
    }

    init {
        // The lambda returns false only for https links off the Play host; every other branch ends
        // in true.
        customUrlLoading = customUrlLoading@{ url ->
            when {
                url.startsWith(PRIVATRA_SCHEME) ->
                    callback?.onClose()

                url.startsWith(EXTERNAL_RESUME_SCHEME) -> {
                    (callback as? WebViewCallback)?.onAllowResume(true)
                    callback?.loadExternalBrowser(url.replaceFirst(EXTERNAL_RESUME_SCHEME, HTTPS_SCHEME))
                }

                url.startsWith(EXTERNAL_SCHEME) -> {
                    (callback as? WebViewCallback)?.onAllowResume(false)
                    callback?.loadExternalBrowser(url.replaceFirst(EXTERNAL_SCHEME, HTTPS_SCHEME))
                }

                // The prefixes do not overlap, because the character after http differs, so the
                // branch order changes nothing; a URL with no host still counts as off the Play
                // host.
                url.startsWith(HTTPS_SCHEME) && !Uri.parse(url).host.equals(GOOGLE_PLAY_HOST) -> return@customUrlLoading false
                url.startsWith(HTTP_SCHEME) && !Uri.parse(url).host.equals(GOOGLE_PLAY_HOST) -> callback?.onError(BCUiHttpError)
                    ?: return@customUrlLoading true

                else -> callback?.loadExternalBrowser(url)
            }
            return@customUrlLoading true
        }
    }
}
