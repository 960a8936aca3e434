/*
 * Internal events of the web view screen: title, error, loading flag, progress, whether resume is
 * allowed, and a close signal. The title here may be null, while WebViewCallback.onTitleUpdated
 * takes a title that is not null.
 */
package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

// The web view screen's events.

internal class BCUiWebViewEventOnTitleUpdated(val title: String?) : BCUiWebViewEvent(BCUiEventType.INTERNAL)

internal class BCUiWebViewEventOnError(val errorType: BCUiError) : BCUiWebViewEvent(BCUiEventType.INTERNAL)

internal class BCUiWebViewEventOnLoading(val isLoading: Boolean) : BCUiWebViewEvent(BCUiEventType.INTERNAL)

internal class BCUiWebViewEventOnLoadingProgressChanged(val progress: Int) : BCUiWebViewEvent(BCUiEventType.INTERNAL)

internal class BCUiWebViewEventOnAllowResume(val isResumeAllowed: Boolean) : BCUiWebViewEvent(BCUiEventType.INTERNAL)

internal object BCUiWebViewEventOnClose : BCUiWebViewEvent(BCUiEventType.INTERNAL)
