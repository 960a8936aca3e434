/*
 * Abstract entry point for the product chooser: its factory returns a ChooseProductFragmentImpl
 * that already carries the given vending machine in its arguments.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment

internal abstract class ChooseProductFragment : BCUiBaseFragment() {

    companion object {
        fun createInstance(machine: VendingMachine): ChooseProductFragment =
            ChooseProductFragmentImpl.createInstance(machine)
    }
}
