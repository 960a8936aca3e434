/*
 * Holds the machine shown by the product chooser and exposes its products and currency through
 * getters that recompute on each read. A selection is posted to the notification repository as an
 * event.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import androidx.lifecycle.ViewModel

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.business.models.Currency
import at.privatra.sdk.ui.business.notification.NotificationRepository

internal class ChooseProductViewModel(private val notificationRepository: NotificationRepository) : ViewModel() {

    /**
     * Set only through initialize. Reading currency or products before that throws.
     */
    lateinit var machine: VendingMachine

    fun initialize(machine: VendingMachine) {
        this.machine = machine
    }

    val currency: Currency
        get() = Currency(machine.currency ?: "EUR")

    /**
     * Products available in vending machine
     */
    val products: List<BCVendingMachineProduct>
        get() = machine.products.orEmpty()

    fun onSelected(product: BCVendingMachineProduct) {
        notificationRepository.post(ChooseProductViewEventOnSelected(product))
    }
}
