package at.privatra.sdk.ui.features.privatra

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import org.robolectric.RuntimeEnvironment
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnSdkResetClicked
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.presentation.viewservices.navigation.BottomSheetDialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PaymentNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.RootNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.pin.PinService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressServiceImpl
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/**
 * The root screen's view model: locking goes to the root, coming to the foreground while locked
 * (and only then) opens the first view; a verified PIN opens the payment; a plain PIN request
 * locks first; the reset dialog asks for the PIN, which resets and, once done, confirms, or shows
 * the server's error.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPrivatraViewModelTest {

    private val calls = mutableListOf<String>()
    private val locked = BehaviorRelay.createDefault(false)
    private val didReset = PublishRelay.create<Unit>()
    private val lifecycle = LifecycleObserver()
    private val owner = fake<LifecycleOwner>(mutableListOf())
    private val navigation = mutableListOf<NavigationRequest>()
    private val messages = mutableListOf<MessageRequest>()
    private lateinit var notifications: NotificationRepository
    private var enterPin: ((ByteArray) -> Unit)? = null
    private var answerPin: (BCTokenManager.BCTokenResultCallback<Boolean>) -> Unit = {}

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val app = RuntimeEnvironment.getApplication()
        InjectionModules.init(app)
        notifications = KoinContext.getKoin().get()
        val pinRepository = fake<PinRepository>(calls, "isLocked" to locked, "getDidReset" to didReset)
        // the token engine answers the PIN as the test says and records its reset
        @Suppress("UNCHECKED_CAST")
        val tokenEngine = fake<BCTokenManager>(calls, "unlockWithPin" to { args: Array<Any?> ->
            answerPin(args[2] as BCTokenManager.BCTokenResultCallback<Boolean>)
        })
        KoinContext.getKoin().loadModules(listOf(module { single { tokenEngine } }))
        val pinService = object : PinService by fake(calls) {
            override fun requestPin(
                disableDelete: Boolean, onPinEditingEnded: (ByteArray) -> Unit, showBiometrics: Boolean,
                onBiometricsRequested: () -> Unit, error: Int?
            ) {
                calls.add("requestPin")
                enterPin = onPinEditingEnded
            }
        }
        val viewModel = BCUiPrivatraViewModel(
            app, unstarted<CardRepositoryImpl>(), notifications, fake(calls), pinRepository, fake(calls), fake(calls),
            fake(calls), pinService, lifecycle
        )
        viewModel.progressService = ProgressServiceImpl(fake(calls))
        viewModel.navigationRequest.notifications.subscribe { navigation.add(it) }
        viewModel.messageRequest.notifications.subscribe { messages.add(it) }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun lockingGoesToRootAndForegroundWhileLockedOpensTheFirstView() {
        lifecycle.onStart(owner)
        assertEquals(0, calls.count { it == "toFirstView" })

        locked.accept(true)
        assertTrue(navigation.single() is RootNavigationRequest)
        lifecycle.onStop(owner)
        lifecycle.onStart(owner)
        assertEquals(1, calls.count { it == "toFirstView" })
    }

    @Test
    fun pinEventsOpenPaymentOrLockThenAskForThePin() {
        notifications.post(BCUiPinViewEventOnPinVerified)
        assertEquals(PaymentNavigationRequest, navigation.single())

        calls.clear()
        notifications.post(BCUiPaymentViewEventOnOpenPinView())
        assertEquals(listOf("lock", "toFirstView"), calls)
        calls.clear()
        notifications.post(BCUiPaymentViewEventOnOpenPinView(changePin = true))
        assertEquals(listOf("toFirstView"), calls)
    }

    @Test
    fun resetAsksForThePinThenResetsAndConfirmsOrShowsTheServerError() {
        notifications.post(BCUiPaymentViewEventOnSdkResetClicked)
        val dialog = (navigation.single() as BottomSheetDialogNavigationRequest).model
        dialog.actions!!.last().action!!.invoke()
        assertTrue("requestPin" in calls)
        assertFalse("reset" in calls)

        answerPin = { it.onError(BCTokenException("server down")) }
        enterPin!!(byteArrayOf(1, 2, 3, 4))
        assertEquals("server down", (navigation.last() as BottomSheetDialogNavigationRequest).model.message)
        assertFalse("reset" in calls)

        answerPin = { it.onResult(true) }
        enterPin!!(byteArrayOf(1, 2, 3, 4))
        assertTrue("reset" in calls)
        didReset.accept(Unit)
        assertEquals(DismissBottomSheets, navigation.last())
        assertTrue(messages.single() is DialogRequest)
    }
}
