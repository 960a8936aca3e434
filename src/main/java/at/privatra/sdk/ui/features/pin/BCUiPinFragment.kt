package at.privatra.sdk.ui.features.pin

import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

/**
 * PIN screen entry point. All three flags default to false, so a bare call gives plain PIN entry
 * without biometrics or the info button.
 */
abstract class BCUiPinFragment : BCUiBaseFragment() {

    companion object {

        /**
         * Creates a new instance of the PIN fragment.

         * @return instance of the PIN fragment
         */
        fun createInstance(
            changePin: Boolean = false,
            useBiometrics: Boolean = false,
            showPinInfoButton: Boolean = false
        ): BCUiPinFragment {
            return BCUiPinFragmentImpl.createInstance(changePin, useBiometrics, showPinInfoButton)
        }
    }
}
