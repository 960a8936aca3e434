/*
 * The SDK's own registration returns a new BCUiLoadingFragment on every call.
 */
package at.privatra.sdk.ui.features.provider

import androidx.fragment.app.Fragment

/**
 * Supplies the loading screen shown while the older UI waits.
 */
interface BCUiLoadingViewProvider {
    fun getLoadingView(style: BCUiLoadingIndicatorStyle): Fragment
}
