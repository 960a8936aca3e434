/*
 * Declares the public VAS web-view fragment API: loading and unloading URLs, card and error state,
 * and a flow of navigation-bar visibility. createInstance is the only way shown to obtain one, and
 * it delegates to VasWebViewFragmentImpl.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import androidx.fragment.app.Fragment

import at.privatra.sdk.bluecodesdk.features.webview.common.WebNavigable

import kotlinx.coroutines.flow.Flow

abstract class VasWebViewFragment: Fragment(), WebNavigable {

    abstract fun load(url: String, params: String? = null)
    abstract fun unload()

    abstract val isNavigationBarVisible: Flow<Boolean>

    abstract fun setCurrentCardId(cardId: String?)

    abstract fun showConnectionError()

    companion object {
        // Both arguments are passed unchanged to the implementation's own factory.
        fun createInstance(
            overlayWebViewOptions: String?,
            openedFromMainVas: Boolean
        ): VasWebViewFragment = VasWebViewFragmentImpl.createInstance(overlayWebViewOptions, openedFromMainVas)
    }
}
