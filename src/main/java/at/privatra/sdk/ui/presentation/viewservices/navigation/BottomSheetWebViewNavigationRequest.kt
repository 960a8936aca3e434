package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Shows [url] in a bottom sheet, in the value-added-services web view when [useVasWebView] is set.
 */
class BottomSheetWebViewNavigationRequest(
    val title: String?,
    val url: String,
    val hideTitle: Boolean = false,
    val useVasWebView: Boolean = false,
    val openedFromMainVas: Boolean = false,
    val removeWebViewStack: Boolean = false,
    val loadAfterRender: Boolean = false,
    val removeQueryArgs: Boolean = false,
    val ignoreLoginData: Boolean = false
) : NavigationRequest()
