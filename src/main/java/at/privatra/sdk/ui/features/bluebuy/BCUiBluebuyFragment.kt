package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler

/**
 * [BCUiBluebuyFragment] is a fragment that contains the Bluebuy process.
 */
abstract class BCUiBluebuyFragment : BCUiNavigationHandler() {
    /**
     * Public entry point that keeps the implementation class internal. With no SSID given, a null
     * value goes into the arguments.
     */
    companion object {
        /**
         * Create a new instance of the [BCUiBluebuyFragment].
         * @param vendingMachineSsid the SSID of the vending machine
         */
        fun createInstance(
            vendingMachineSsid: String? = null
        ): BCUiBluebuyFragment = BCUiBluebuyFragmentImpl.createInstance(vendingMachineSsid)
    }
}
