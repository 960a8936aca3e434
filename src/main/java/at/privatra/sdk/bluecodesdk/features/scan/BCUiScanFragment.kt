/*
 * Declares the public scan-screen fragment type, which carries a callback for scanned code
 * strings; its factory returns the internal implementation.
 */
package at.privatra.sdk.bluecodesdk.features.scan

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

abstract class BCUiScanFragment(
    protected val codeScannedCallback: (String) -> Unit,
) : BCUiBaseFragment() {
    companion object {
        fun createInstance(codeScannedCallback: (String) -> Unit): BCUiScanFragment =
            BCUiScanFragmentImpl.createInstance(codeScannedCallback)
    }
}
