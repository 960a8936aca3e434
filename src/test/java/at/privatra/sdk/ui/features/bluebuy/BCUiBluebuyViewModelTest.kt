/*
 * Walks the older vending screen's model through the bluebuy flow. The token engine is started by
 * OldUiPin.start, Bluetooth LE is reported present and BCBluetoothManager is initialised against a
 * local URL. The app's card provider is replaced by one that reads a mutable account, so switching
 * that account from a bluebuy account to a plain one changes what a newly fetched model sees.
 * Navigation requests and the progress flag are recorded by RxJava test observers, and the scan
 * result is delivered by calling the repository's finish callback directly. The finally block
 * closes the backend and resets RxJava's global hooks even when an assertion fails.
 */
package at.privatra.sdk.ui.features.bluebuy

import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPayableAccount
import at.privatra.sdk.bluetooth.BCBluetoothManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepositoryImpl
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.pin.OldUiPin
import at.privatra.sdk.ui.features.provider.BCUiCardProvider
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.GenericChooserFragmentNavigationRequest
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older vending screen's model: a bluebuy account gets the machine chooser and a scan; a scan that finds no
 * machine offers a retry, which scans again; an account that can't pay at machines gets the not-supported dialog.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiBluebuyViewModelTest {

    @Test
    fun bluebuyAccountScansForMachinesAndRetriesWhenNoneIsFound() {
        val backend = OldUiPin.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app.packageManager).setSystemFeature("android.hardware.bluetooth_le", true)
            BCBluetoothManager.Instance.init(app, BCBluetoothManager.Environment.SANDBOX, "http://127.0.0.1:9/bluebuy/")
            val koin = KoinContext.getKoin()
            // It is a var because the provider's getters read it on each call, so the copy made
            // later is the account the second model gets.
            var account = BCUiPayableAccount("Giro", null, "card-1", isBluebuy = true)
            // the app's card provider tells the account
            koin.get<ProviderRepository>().cardProvider = object : BCUiCardProvider {
                override fun getCurrentBarcode() = "BARCODE-1"
                override fun getCanPay() = true
                override fun getPayableAccounts() = listOf(account)
                override fun getCurrentPayableAccount() = account
            }
            val model = koin.get<BCUiBluebuyViewModel>()
            // test() subscribes now, so only requests made after this line are recorded.
            val requests = model.navigationRequest.notifications.test()
            val progress = model.showProgress.test()

            // initialize asks once for the machine chooser and turns progress on once.
            model.initialize(null)
            assertTrue(requests.values().single() is GenericChooserFragmentNavigationRequest)
            assertEquals(listOf(true), progress.values())

            val repository = koin.get<BlueBuyRepository>() as BlueBuyRepositoryImpl
            // An empty machine list with a null second argument is the result of a scan that found
            // nothing: progress turns off and a dialog request follows.
            repository.didFinishScanForVendingMachines(mutableListOf(), null)
            assertEquals(listOf(true, false), progress.values())
            val noMachines = (requests.values().last() as DialogNavigationRequest).model
            assertEquals(app.getString(R.string.bcui_blueBuy_error_noMachines_title), noMachines.title)
            // The dialog's last action is the retry: it navigates back and turns progress on again
            // for a new scan.
            noMachines.actions!!.last().action!!.invoke() // retry
            assertTrue(requests.values().last() is BackNavigationRequest)
            assertEquals(listOf(true, false, true), progress.values())

            // copy keeps every other field of the account and turns bluebuy off; the provider now
            // reports this account.
            account = account.copy(isBluebuy = false)
            val other = koin.get<BCUiBluebuyViewModel>()
            val otherRequests = other.navigationRequest.notifications.test()
            other.initialize(null)
            val notSupported = (otherRequests.values().single() as DialogNavigationRequest).model
            assertEquals(app.getString(R.string.bcui_error_bluebuy_notSupported_title), notSupported.title)
        } finally {
            backend.close()
            RxJavaPlugins.reset()
            RxAndroidPlugins.reset()
        }
    }
}
