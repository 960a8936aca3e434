/*
 * Abstract tutorial screen whose factory hides the concrete class by delegating creation for a
 * given tutorial to BCUiTutorialFragmentImpl.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

abstract class BCUiTutorialFragment: BCUiBaseFragment() {
    companion object {
        fun createInstance(tutorial: BCTutorial): BCUiTutorialFragment {
            return BCUiTutorialFragmentImpl.createInstance(tutorial)
        }
    }
}
