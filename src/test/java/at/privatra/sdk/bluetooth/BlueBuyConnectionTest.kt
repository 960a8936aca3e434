package at.privatra.sdk.bluetooth

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.bluebuy.toVendingMachine
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyViewEventOnError
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.injection.InjectionModules
import java.time.Duration
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The older UI's connection to a vending machine, through its bluebuy repository and the Bluetooth manager. */
@RunWith(RobolectricTestRunner::class)
class BlueBuyConnectionTest {

    @Test
    fun machineThatDoesNotAnswerEndsTheConnectWithOneError() {
        val app = RuntimeEnvironment.getApplication()
        val manager = BCBluetoothManager.Instance.init(app, BCBluetoothManager.Environment.SANDBOX, "http://127.0.0.1:9/bluebuy/")
            as BCBluetoothManagerImpl
        manager.gattClient = BCBluetoothGattClient(app, manager)
        InjectionModules.init(app)
        val koin = KoinContext.getKoin()
        val account = BCUiPayableAccount("Giro", null, "card-1", isBluebuy = true)
        koin.get<ProviderRepository>().cardProvider = object : BCUiCardProvider {
            override fun getCurrentBarcode() = "BARCODE-1"
            override fun getCanPay() = true
            override fun getPayableAccounts() = listOf(account)
            override fun getCurrentPayableAccount() = account
        }
        val events = koin.get<NotificationRepository>().bluebuyViewEvent.test()
        val repository = koin.get<BlueBuyRepository>()
        // the scan found one machine
        val machine = BCVendingMachineImpl(manager, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"),
            "VM-1", "m1", "Machine", "Shop", null, true, emptyList())
        manager.vendingMachines.add(machine)
        manager.callback.didFinishScanForVendingMachines(mutableListOf<BCVendingMachine>(machine), null)

        var outcome: Result<Unit>? = null
        val connecting = thread { outcome = runCatching { runBlocking { repository.connect(machine.toVendingMachine()) } } }
        // the machine never answers: the manager gives up after 20 s
        val end = System.currentTimeMillis() + 5000
        while (connecting.isAlive && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(10)
        }
        assertEquals(Result.success(Unit), outcome)
        assertEquals(1, events.values().count { it is BCUiBluebuyViewEventOnError })
    }
}
