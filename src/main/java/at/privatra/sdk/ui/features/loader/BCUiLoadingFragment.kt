package at.privatra.sdk.ui.features.loader

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle

/**
 * Public entry point for the loading indicator screen; callers get instances only through
 * createInstance, which hides the internal implementation.
 */
abstract class BCUiLoadingFragment : BCUiBaseFragment() {
    companion object {
        /**
         * Creates a new instance of the loading indicator fragment.
         *
         * @param style style of the loading indicator
         * @return instance of the loading indicator fragment
         */
        fun createInstance(style: BCUiLoadingIndicatorStyle): BCUiLoadingFragment {
            return BCUiLoadingFragmentImpl.createInstance(style)
        }
    }
}
