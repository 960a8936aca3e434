/*
 * Declares the Bluetooth vending-machine contract: scan results and the connected machine are
 * exposed as Rx streams, while scanning, connecting, selecting a product and disconnecting are
 * suspend calls. Connecting can fail with an SDK error or a timeout.
 */
package at.privatra.sdk.ui.business.bluebuy

import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.ui.utils.rx.Nullable
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import java.util.concurrent.TimeoutException

internal interface BlueBuyRepository {

    val onScanFinished: PublishRelay<Boolean>

    val connectedVendingMachine: Observable<Nullable<VendingMachine>>

    val vendingMachines: Observable<List<VendingMachine>>

    suspend fun startScanForVendingMachines(vendingMachineSsid: String?)

    suspend fun stopScanForVendingMachines()

    @Throws(BCUiError::class)
    suspend fun didSelectProduct(product: BCVendingMachineProduct)

    fun cancelPayment()

    @Throws(BCUiError::class, TimeoutException::class)
    suspend fun connect(machine: VendingMachine)

    suspend fun disconnect()
}
