package at.privatra.sdk.ui.business.bluebuy

import at.privatra.sdk.bluetooth.BCBluetoothManager
import at.privatra.sdk.bluetooth.BCVendingMachine
import at.privatra.sdk.bluetooth.BCVendingMachineProduct
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.bluecodesdk.business.models.BCUiBluetoothNotAvailableError
import at.privatra.sdk.bluecodesdk.business.models.BCUiBluetoothPermissionError
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiNoVendingMachineConnectedError
import at.privatra.sdk.bluecodesdk.business.models.BCUiVendingMachineNotFoundError
import at.privatra.sdk.bluecodesdk.business.models.map
import at.privatra.sdk.ui.business.models.toPaymentData
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnError
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnRequestPayment
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnSuccess
import at.privatra.sdk.ui.utils.rx.Nullable
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class BlueBuyRepositoryImpl(
        private val bluetoothManager: BCBluetoothManager,
        private val providerRepository: ProviderRepository,
        private val tokenManager: BCTokenManager,
        internal val notificationRepository: NotificationRepository)
    : BlueBuyRepository, BCBluetoothManager.BCBluetoothManagerCallback,
        BCVendingMachine.BCVendingMachineConnectionCallback,
        BCVendingMachine.BCVendingMachineProductCallback {

    private var targetSsid: String? = null
    private val vendingMachinesRelay = BehaviorRelay.createDefault<List<BCVendingMachine>>(listOf())
    override val onScanFinished = PublishRelay.create<Boolean>()
    private val connectedMachineRelay = BehaviorRelay.createDefault(Nullable<BCVendingMachine>(null))
    private val connectFailedRelay = PublishRelay.create<Exception>()

    init {
        this.bluetoothManager.setCallback(this)
    }

    override fun cancelPayment() {
        GlobalScope.launch(Dispatchers.IO) {
            this@BlueBuyRepositoryImpl.connectedMachineRelay.value?.value?.cancelPayment()
            this@BlueBuyRepositoryImpl.connectedMachineRelay.value?.value?.disconnect()
        }
    }

    @Throws(BCUiError::class, TimeoutException::class)
    override suspend fun connect(machine: VendingMachine) {
        // Blocks an IO thread while waiting, so the caller's dispatcher is never held.
        withContext(Dispatchers.IO) {
            // Only machines already in the scanned list can be connected; matching is by ssid
            // against the machine id.
            val vendingMachine = this@BlueBuyRepositoryImpl.vendingMachinesRelay.value?.firstOrNull { it.ssid == machine.id }
                    ?: throw BCUiVendingMachineNotFoundError

            vendingMachine.connect(
                    this@BlueBuyRepositoryImpl.providerRepository.cardProvider?.getCurrentBarcode()
                            ?: throw Exception("Card provider not set!")
            )
            // Block until the connection callback reports this machine as connected, or reports a
            // failure, which didConnect has already posted
            this@BlueBuyRepositoryImpl.connectedMachineRelay
                    .filter { it.value?.ssid == vendingMachine.ssid }
                    .takeUntil(this@BlueBuyRepositoryImpl.connectFailedRelay)
                    .timeout(30, TimeUnit.SECONDS)
                    .take(1)
                    .ignoreElements()
                    .blockingAwait()
        }
    }

    override fun didConnect(vendingMachine: BCVendingMachine?, error: Exception?) {
        // A failed connection leaves the connected machine unchanged; it reports the error and ends
        // a waiting connect.
        if (error != null){
            notificationRepository.post(BCUiBluebuyViewEventOnError(error.map()))
            this.connectFailedRelay.accept(error)
        } else {
            this.connectedMachineRelay.accept( Nullable(vendingMachine))
        }
    }

    override fun didDisconnect(vendingMachine: BCVendingMachine?, error: Exception?) {
        if (error != null){
            notificationRepository.post(BCUiBluebuyViewEventOnError(error.map(), vendingMachine?.toPaymentData()))
        }
        // Any disconnect, with or without error, resets the connected machine, the machine list
        // and the target ssid.
        this.clearState()
    }

    override fun didDropProduct(vendingMachine: BCVendingMachine?, error: Exception?) {
        if (error != null){
            notificationRepository.post(BCUiBluebuyViewEventOnError(error.map(), vendingMachine?.toPaymentData()))
        }
        else notificationRepository.post(BCUiBluebuyViewEventOnSuccess)
        // A drop ends the session either way, so state is cleared after success as well as after
        // error.
        this.clearState()
    }

    override fun didFindVendingMachine(vendingMachine: BCVendingMachine?) {
        if (vendingMachine != null) {
            val machines = this.vendingMachinesRelay.value?.toMutableList() ?: mutableListOf()
            // Relies on the machine's equality to skip repeats; callbacks are set once per newly
            // found machine.
            if(!machines.contains(vendingMachine)) {
                vendingMachine.setCallbacks(this, this)
                machines.add(vendingMachine)
                this.vendingMachinesRelay.accept(machines)
                // When a scan was started for a specific ssid, the first sighting of that machine
                // connects automatically.
                if(this.targetSsid == vendingMachine.ssid) {
                    // connect throws on timeout or missing card provider, so failures are turned
                    // into error notifications here.
                    GlobalScope.launch {
                        try {
                            this@BlueBuyRepositoryImpl.connect(vendingMachine.toVendingMachine())
                        } catch (e: Exception) {
                            notificationRepository.post(BCUiBluebuyViewEventOnError(e.map()))
                        }
                    }
                }
            }
        }
    }

    override fun didFinishScanForVendingMachines(vendingMachines: MutableList<BCVendingMachine>?, error: Exception?) {
        vendingMachines?.forEach { machine -> machine.setCallbacks(this, this) }
        // A null result keeps the current list; an empty list replaces it.
        vendingMachines?.let { this.vendingMachinesRelay.accept(vendingMachines) }
        this.onScanFinished.accept(!(vendingMachines.isNullOrEmpty()))
    }

    @Throws(BCUiError::class)
    override suspend fun didSelectProduct(product: BCVendingMachineProduct) {
        (this.connectedMachineRelay.value?.value ?: throw BCUiNoVendingMachineConnectedError)
                .didSelectProduct(product)
    }

    override suspend fun disconnect() {
        this@BlueBuyRepositoryImpl.connectedMachineRelay.value?.value?.disconnect()
    }

    override val connectedVendingMachine: Observable<Nullable<VendingMachine>>
        get() = this.connectedMachineRelay
                .map { Nullable(it.value?.toVendingMachine()) }
    override val vendingMachines: Observable<List<VendingMachine>>
        get() = this.vendingMachinesRelay
                .distinctUntilChanged()
                .map { vendingMachines -> vendingMachines.map { it.toVendingMachine() } }

    override fun onBluetoothPermissionMissing(missingPermissions: Array<out String>?) {
        notificationRepository.post(BCUiBluebuyViewEventOnError(BCUiBluetoothPermissionError))
    }

    override fun requestPayment(vendingMachine: BCVendingMachine, error: Exception?) {
        if (error != null) {
            notificationRepository.post(BCUiBluebuyViewEventOnError(error.map()))
        } else {
            // The first lambda approves the payment and the second cancels it; both run later,
            // when the view acts on the event.
            notificationRepository.post(BCUiBluebuyViewEventOnRequestPayment(vendingMachine.toPaymentData ({
                // Reads the relay at approval time, so a disconnect in between throws instead of
                // approving.
                val machine = this@BlueBuyRepositoryImpl.connectedMachineRelay.value?.value
                        ?: throw BCUiNoVendingMachineConnectedError

                this@BlueBuyRepositoryImpl.tokenManager.approvePayment(
                        this@BlueBuyRepositoryImpl.providerRepository.cardProvider?.getCurrentBarcode()
                                ?: throw Exception("Card provider not set!"),
                        machine.token,
                        BluebuyPaymentApprovalCallback(machine, this@BlueBuyRepositoryImpl))
            }, {
                // Cancelling also disconnects the machine.
                this@BlueBuyRepositoryImpl.cancelPayment()
            })))
        }
    }

    override suspend fun startScanForVendingMachines(vendingMachineSsid: String?) {
        if (!bluetoothManager.hardwareSupportsBluetooth()) {
            throw BCUiBluetoothNotAvailableError
        }
        // Clears earlier results and any connection before scanning, so the new target ssid
        // applies only to this scan.
        this@BlueBuyRepositoryImpl.clearState()
        this.targetSsid = vendingMachineSsid
        bluetoothManager.startScanForVendingMachines()
    }

    override suspend fun stopScanForVendingMachines() {
        bluetoothManager.stopScanForVendingMachines()
    }

    private fun clearState() {
        // Publishes an empty connection and list, so subscribers also see the reset.
        connectedMachineRelay.accept(Nullable(null))
        vendingMachinesRelay.accept(listOf())
        targetSsid = null
    }
}
