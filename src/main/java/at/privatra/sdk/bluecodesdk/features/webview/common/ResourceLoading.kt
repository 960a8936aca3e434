/*
 * Builds query-string URLs for the web UI and loads them into a CommonWebView. loadUI picks either
 * a developer base URL from settings or the bundled asset page, both named after the resource
 * type's value, and passes either one through buildUrl. loadUrl sends any URL through the same
 * builder with only its own params, extra pairs and headers.
 */
package at.privatra.sdk.bluecodesdk.features.webview.common

import android.content.Context
import android.net.Uri

import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.rust.extenstions.toHexColorStringWithoutAlpha
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType

import java.util.UUID

private fun CommonWebView.loadAssetUi(
    typeOfUi: WebViewResourceType,
    context: Context?,
    initialHexBackgroundColor: Int?,
    params: String?,
    isVasFullscreenEnabled: Boolean,
    hasOfflineCards: Boolean?,
    hasSuggestionsEnabled: Boolean?
) {
    val url = buildUrl(
        "https://appassets.androidplatform.net/assets/web/${typeOfUi.value}.html",
        context,
        initialHexBackgroundColor,
        params,
        viewContextList = null,
        isVasFullscreenEnabled,
        hasOfflineCards,
        hasSuggestionsEnabled
    )
    load(url)
}

internal fun CommonWebView.loadUI(
    resource: WebViewResourceType,
    backgroundColor: Int?,
    params: String?,
    isVasFullscreenEnabled: Boolean,
    hasOfflineCards: Boolean?,
    hasSuggestionsEnabled: Boolean?
) {
    // A null color falls back to the theme color, and with no context either, no background
    // parameter is added.
    val colorFromContext = backgroundColor ?: context?.getColor(R.color.privatra_view_background)

    // A non-null devDebugUrl replaces the bundled assets for every UI type.
    val devUrl = DependencyProvider.settingsRepository.devDebugUrl
    if (devUrl != null) {
        loadDevUi(resource, devUrl, context, colorFromContext, params, isVasFullscreenEnabled, hasOfflineCards, hasSuggestionsEnabled)
    } else {
        loadAssetUi(resource, context, colorFromContext, params, isVasFullscreenEnabled, hasOfflineCards, hasSuggestionsEnabled)
    }
}

internal fun CommonWebView.loadUrl(
    url: String,
    context: Context?,
    params: String? = null,
    paramsList: Map<String,String>? = null,
    headers: Map<String, String>? = null
) {
    // Color and the three flags are null here, so only params, the extra pairs and the values that
    // are always added appear.
    val fullUrl = buildUrl(url, context, null, params, paramsList, null, null, null)
    load(fullUrl, headers)
}

private fun CommonWebView.loadDevUi(
    typeOfUi: WebViewResourceType,
    devUrl: String,
    context: Context?,
    initialHexBackgroundColor: Int?,
    params: String?,
    isVasFullscreenEnabled: Boolean,
    hasOfflineCards: Boolean?,
    hasSuggestionsEnabled: Boolean?,
) {
    val url = buildUrl(
        "${devUrl}/${typeOfUi.value}.html",
        context,
        initialHexBackgroundColor,
        params,
        viewContextList = null,
        isVasFullscreenEnabled,
        hasOfflineCards,
        hasSuggestionsEnabled,
    )
    load(url)
}

private fun buildUrl(
    path: String,
    context: Context?,
    initialHexBackgroundColor: Int?,
    params: String?,
    viewContextList: Map<String,String>?,
    isVasFullscreenEnabled: Boolean?,
    hasOfflineCards: Boolean?,
    hasSuggestionsEnabled: Boolean?,
): String {
    // Each nullable argument adds its parameter only when it is non-null, with the value encoded
    // by Uri.Builder. For example, isVasFullscreenEnabled=true with everything else null and no
    // context gives ?isVasFullscreenEnabled=true&uuid=<random>&currentLanguage=<name>.
    return Uri.parse(path).buildUpon()
        .apply {
            initialHexBackgroundColor?.let { appendQueryParameter("initialHexBackgroundColor", it.toHexColorStringWithoutAlpha()) }
            isVasFullscreenEnabled?.let { appendQueryParameter("isVasFullscreenEnabled", it.toString()) }
            hasOfflineCards?.let { appendQueryParameter("hasOfflineCards", it.toString()) }
            hasSuggestionsEnabled?.let { appendQueryParameter("hasSuggestionsEnabled", it.toString()) }
            params?.let { appendQueryParameter("params", it) }
            // A key that matches an earlier parameter name is appended a second time rather than
            // replacing it.
            viewContextList?.forEach { contextItem ->
                appendQueryParameter(contextItem.key, contextItem.value)
            }
            // A fresh random UUID on each call makes two loads of the same page differ in URL.
            appendQueryParameter("uuid", UUID.randomUUID().toString())
            // Context is only checked for presence, since the dark-mode value comes from settings.
            context?.let {
                appendQueryParameter("isDarkThemeEnabled", DependencyProvider.settingsRepository.isDarkMode.toString())
            }
            appendQueryParameter(
                "currentLanguage",
                DependencyProvider.settingsRepository.currentLanguage.name
            )
            // Only an exact match of the whole custom string adds the ui-version pair.
            if (DependencyProvider.settingsRepository.customQueryParams == "ui-version=main-ai") {
                appendQueryParameter("ui-version", "main-ai")
            }
        }
        .build()
        .toString()
}
