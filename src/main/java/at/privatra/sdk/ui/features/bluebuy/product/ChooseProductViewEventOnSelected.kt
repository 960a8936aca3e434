package at.privatra.sdk.ui.features.bluebuy.product

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType
import at.privatra.sdk.bluetooth.BCVendingMachineProduct

/**
 * A vending machine's product was chosen.
 */
internal class ChooseProductViewEventOnSelected(val product: BCVendingMachineProduct) :
    ChooseProductViewEvent(BCUiEventType.INTERNAL)
