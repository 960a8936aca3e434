/*
 * Runs the PIN view model, the settings reset and the background lock over the real token engine
 * and PinRepository, with OldUiPin's helpers typing digits into the number pad and polling until
 * the asynchronous engine answers. The first test goes through setup, a change, an unlock and a
 * run of wrong PINs in one order. Each step depends on the PIN the one before it left behind:
 * 1234, then 5678, then 1234 typed as the wrong PIN. The reset test builds the root view model and
 * follows its bottom sheet and PIN dialog. The last test starts the process lifecycle provider so
 * that stopping the activity can lock the PIN.
 */
package at.privatra.sdk.ui.features.pin

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.startup.InitializationProvider
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.token.BCSdkState
import at.privatra.sdk.token.backend.TokenBackend
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.loader.BCUiLoadingFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.privatra.BCUiPrivatraViewModel
import at.privatra.sdk.ui.features.provider.BCUiContextProvider
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetDialogNavigationRequest
import at.privatra.sdk.ui.features.pin.OldUiPin.idleUntil
import at.privatra.sdk.ui.features.pin.OldUiPin.type
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.Dispatchers
import java.time.Duration
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf

/**
 * The older PIN screen's model over the real token engine: a new wallet's PIN is set up; a change asks for the old
 * PIN first without touching the lock state; wrong PINs count down to the last try and the fifth resets the wallet.
 * The reset from settings asks for the PIN in its enter form: a wrong one is refused there, the right one resets.
 * The app going to the background locks the PIN.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPinViewModelTest {
    private lateinit var backend: TokenBackend

    @Before
    fun setUp() {
        // The engine starts with no PIN; each test sets up or registers its own.
        backend = OldUiPin.start()
    }

    @After
    fun tearDown() {
        backend.close()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun pinIsSetUpChangedAndLockedOutAfterTheLastTry() {
        val koin = KoinContext.getKoin()
        val model = koin.get<BCUiPinViewModel>()
        val pins = koin.get<PinRepository>()
        val events = koin.get<NotificationRepository>().pinViewEvent.test()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Always the pad of the current PIN view model, which is replaced whenever the flow moves
        // between setup and verify.
        fun pad() = model.pinViewModel.value!!.numberPadViewModel
        // Takes the current count from the repository's stream without subscribing for longer.
        fun failures() = pins.numberOfFailedUnlocks.blockingFirst()

        // Subscribed before initialize so the biometrics offer, which is posted during setup, is
        // caught.
        val dialogs = model.messageRequest.notifications.test()
        model.initialize(activity = activity)
        assertTrue(model.pinViewModel.value is PinSetupViewModel)
        // Typed twice: once to enter the new PIN, once to confirm it.
        pad().type("1234")
        pad().type("1234")
        // the device offers biometrics (Robolectric's does): skipped
        (dialogs.values().single() as DialogRequest).model.actions!!
            .single { it.type == BCUiDialogModel.ActionModel.Type.CANCEL }.action!!.invoke()
        idleUntil("the PIN's setup") { events.values().contains(BCUiPinViewEventOnPinCreated) }
        // A freshly set PIN leaves the wallet unlocked.
        assertFalse(pins.isLocked.blockingFirst())

        // a change: a wrong old PIN counts but keeps the lock state; the right one leads to the new PIN's entry
        model.initialize(changePin = true, activity = activity)
        // The change starts in verify mode on the old PIN.
        val old = model.pinViewModel.value as PinVerifyViewModel
        pad().type("9999")
        // Each wrong PIN adds one to the failure count the engine keeps.
        idleUntil("the wrong old PIN") { failures() == 1 }
        assertEquals(R.string.bcui_pinview_error_wrongPin, old.title.value)
        assertFalse(pins.isLocked.blockingFirst())
        pad().type("1234")
        // The right old PIN swaps the model to setup, where the new PIN 5678 is entered and
        // confirmed.
        idleUntil("the new PIN's entry") { model.pinViewModel.value is PinSetupViewModel }
        pad().type("5678")
        pad().type("5678")
        idleUntil("the change") { events.values().contains(BCUiPinViewEventOnPinChanged) }

        // Locked by hand, so initialize opens the verify form; the changed PIN 5678 unlocks it.
        pins.lock()
        model.initialize(activity = activity)
        pad().type("5678")
        idleUntil("the unlock") { events.values().contains(BCUiPinViewEventOnPinVerified) }
        assertFalse(pins.isLocked.blockingFirst())

        pins.lock()
        model.initialize(activity = activity)
        val locked = model.pinViewModel.value as PinVerifyViewModel
        // The expected titles for the first four wrong PINs: two plain ones, then the
        // second-to-last warning, then the last one.
        val titles = listOf(
            R.string.bcui_pinview_error_wrongPin, R.string.bcui_pinview_error_wrongPin,
            R.string.bcui_pinview_error_wrongPinSecondLastTry, R.string.bcui_pinview_error_wrongPinLastTry
        )
        titles.forEachIndexed { i, title ->
            pad().type("1234")
            idleUntil("wrong PIN ${i + 1}") { failures() == i + 1 }
            assertEquals(title, locked.title.value)
            // A wrong PIN never unlocks, so the wallet stays locked through all four tries.
            assertTrue(pins.isLocked.blockingFirst())
        }
        // the fifth wrong PIN resets the wallet: a new PIN is asked for
        pad().type("1234")
        // The fifth failure resets the wallet, so the model falls back to setup and the count
        // starts again at 0.
        idleUntil("the reset") { model.pinViewModel.value is PinSetupViewModel }
        assertEquals(0, failures())
    }

    @Test
    fun resetFromSettingsKeepsTheWalletOnAWrongPinAndResetsItOnTheRightOne() {
        val koin = KoinContext.getKoin()
        val pins = koin.get<PinRepository>()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Both providers let the root show its sheet, dialogs and progress in this activity.
        koin.get<ProviderRepository>().contextProvider = object : BCUiContextProvider { override val activity: Activity = activity }
        koin.get<ProviderRepository>().loadingViewProvider = object : BCUiLoadingViewProvider {
            override fun getLoadingView(style: BCUiLoadingIndicatorStyle) = BCUiLoadingFragment.createInstance(style)
        }
        // Sets up the PIN on the main dispatcher; the test polls until that coroutine is done.
        val setup = GlobalScope.launch(Dispatchers.Main) { pins.setupPin("1234".toByteArray(), false) }
        idleUntil("the wallet") { setup.isCompleted }
        // The progress service is set by hand, as a screen would attach it.
        val root = koin.get<BCUiPrivatraViewModel>().apply { progressService = koin.get() }
        val sheets = root.navigationRequest.notifications.test()
        val dialogs = root.messageRequest.notifications.test()

        koin.get<NotificationRepository>().post(BCUiPaymentViewEventOnSdkResetClicked)
        (sheets.values().single() as BottomSheetDialogNavigationRequest).model.actions!!.last().action!!.invoke()
        // the prompt is the PIN view's enter form, without the setup's length button
        val prompt = ShadowDialog.getLatestDialog()
        // The prompt is the newest dialog; its PinView is found as the parent of the pin root
        // container.
        val model = (prompt.findViewById<View>(R.id.pinRootContainer)!!.parent as PinView).viewModel!!
        assertEquals(R.string.bcui_pinview_verifyPin, model.title.value)
        // The button is hidden in the enter form, which is what tells it apart from setup.
        assertFalse(model.buttonVisibility.value!!)

        model.numberPadViewModel.type("9999")
        idleUntil("the wrong PIN") { pins.numberOfFailedUnlocks.blockingFirst() == 1 }
        assertEquals(R.string.bcui_pinview_error_wrongPin, model.title.value)
        // A wrong PIN keeps the prompt open and the wallet registered.
        assertTrue(prompt.isShowing)
        assertEquals(BCSdkState.SDK_REGISTERED, pins.sdkState)

        model.numberPadViewModel.type("1234")
        // The reset's result arrives as a message request; by then the engine is back to SDK_NEW
        // and the prompt has closed.
        idleUntil("the reset's result") { dialogs.values().isNotEmpty() }
        assertEquals(BCSdkState.SDK_NEW, pins.sdkState)
        assertFalse(prompt.isShowing)
        // The progress dialog is removed by tag only after the result, so the test waits for it to
        // go.
        idleUntil("the progress to close") { activity.supportFragmentManager.findFragmentByTag("progress_dialog_fragment") == null }
    }

    @Test
    fun goingToTheBackgroundLocksThePin() {
        // Android creates the manifest's providers (the process lifecycle's entry among them) at process start
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.dorvidex.androidx-startup")
        val pins = KoinContext.getKoin().get<PinRepository>()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        MainScope().launch { pins.setupPin("1234".toByteArray(), false) }
        // Waits until setup has unlocked the PIN, so a lock seen afterwards must come from the
        // stop.
        idleUntil("the PIN's setup") { !pins.isLocked.blockingFirst() }

        // the process lifecycle reports the last activity's stop 700 ms later
        activity.pause().stop()
        // Advances the main looper past the 700 ms delay, so the stop is reported and the lock
        // runs before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertTrue(pins.isLocked.blockingFirst())
    }
}
