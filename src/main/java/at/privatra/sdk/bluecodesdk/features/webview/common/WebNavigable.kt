/*
 * Contract for screens that can take a back step inside their own web history.
 */
package at.privatra.sdk.bluecodesdk.features.webview.common

/** A screen with its own web history; navigateBack returns false when there is nothing to go back to. */
interface WebNavigable {
    fun navigateBack(): Boolean
}
