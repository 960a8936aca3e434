package at.privatra.sdk.ui.features.card

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

/**
 * This class represents a card fragment view.
 */
abstract class BCUiCardFragment : BCUiBaseFragment() {

    /**
     * Callers get the abstract type. The implementation stays internal.
     */
    companion object {

        /**
         * Create an instance of [BCUiCardFragment].
         * */
        fun createInstance() = BCUiCardFragmentImpl.createInstance()
    }
}
