package at.privatra.sdk.ui.features.payment

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler

/**
 * Payment screen entry point; navigation handling comes from BCUiNavigationHandler, and instances
 * come only from createInstance.
 */
abstract class BCUiPaymentFragment : BCUiNavigationHandler() {

    companion object {

        /**
         * Creates a new instance of the payment fragment.

         * @return instance of the payment fragment
         */
        fun createInstance(): BCUiPaymentFragment {
            return BCUiPaymentFragmentImpl.createInstance()
        }
    }
}
