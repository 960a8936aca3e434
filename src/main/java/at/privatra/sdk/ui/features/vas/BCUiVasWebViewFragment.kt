package at.privatra.sdk.ui.features.vas

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable

/**
 * A Fragment that shows a web view where value added services (VAS) can be presented.
 */
abstract class BCUiVasWebViewFragment : BCUiBaseFragment(), WebNavigable {
    companion object {
        /**
         * Creates a new [BCUiVasWebViewFragment].
         *
         * @param overlayWebViewOptions The overlay web view options, or `null` for none.
         * @param openedFromMainVas `true` if the VAS web view opened from the main VAS webview, or `false`.
         *
         * @return A new [BCUiVasWebViewFragment]
         */
        fun createInstance(overlayWebViewOptions: String?, openedFromMainVas: Boolean): BCUiVasWebViewFragment {
            // Callers only ever receive the internal implementation, so its constructor stays out
            // of the public API.
            return BCUiVasWebViewFragmentImpl.createInstance(overlayWebViewOptions, openedFromMainVas)
        }
    }

    /**
     * Loads a new URL in the web view.
     *
     * @param url The URL to load.
     */
    abstract fun load(url: String)

    /**
     * Sets the card ID.
     *
     * @param cardId The client-provided card ID related to the current payment card from the client side.
     */
    abstract fun setCurrentCardId(cardId: String)
}
