/*
 * Supplies a factory that returns the concrete legal screen behind this abstract fragment type.
 */
package at.privatra.sdk.ui.features.legal

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

abstract class BCUiLegalFragment : BCUiBaseFragment() {

    companion object {
        fun createInstance(): BCUiLegalFragment = BCUiLegalFragmentImpl.createInstance()
    }
}
