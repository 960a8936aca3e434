/*
 * Builds BCUiPrivatraViewModel by hand from proxies made with fake(), all writing their method
 * names into one calls list, so a test can read which collaborator methods ran and in what order.
 * The PIN repository answers with relays the test drives. The notification repository is the real
 * one from Koin, so posted events reach the view model over the same bus. Navigation requests are
 * collected into a list, and the LifecycleObserver is driven directly with onStart and onStop.
 */
package at.privatra.sdk.ui.features.privatra

import android.app.Application
import androidx.lifecycle.LifecycleOwner
import org.robolectric.RuntimeEnvironment
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.pin.PinRepository
import at.privatra.sdk.ui.features.payment.BCUiPaymentViewEventOnOpenPinView
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnPinVerified
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.presentation.viewservices.lifecycle.LifecycleObserver
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.PaymentNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.RootNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.pin.PinService
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The root screen's view model: locking goes to the root, coming to the foreground while locked
 * (and only then) opens the first view; a verified PIN opens the payment; a plain PIN request
 * locks first. The reset from settings runs over the real token engine in BCUiPinViewModelTest.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiPrivatraViewModelTest {

    /**
     * Shared by every proxy, so names from different collaborators interleave in call order; tests
     * clear it between steps.
     */
    private val calls = mutableListOf<String>()
    /**
     * Starts unlocked, and BehaviorRelay hands the latest value to the view model as soon as it
     * subscribes.
     */
    private val locked = BehaviorRelay.createDefault(false)
    private val didReset = PublishRelay.create<Unit>()
    private val lifecycle = LifecycleObserver()
    /**
     * The owner's proxy records into its own list, so its calls never appear in calls.
     */
    private val owner = fake<LifecycleOwner>(mutableListOf())
    private val navigation = mutableListOf<NavigationRequest>()
    private lateinit var notifications: NotificationRepository

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val app = RuntimeEnvironment.getApplication()
        InjectionModules.init(app)
        notifications = KoinContext.getKoin().get()
        // Answer keys are matched against the JVM method names the proxy receives, such as the
        // getter name getDidReset.
        val pinRepository = fake<PinRepository>(calls, "isLocked" to locked, "getDidReset" to didReset)
        // CardRepositoryImpl is allocated without running its constructor; every other
        // collaborator is a recording proxy.
        val viewModel = BCUiPrivatraViewModel(
            app, unstarted<CardRepositoryImpl>(), notifications, fake(calls), pinRepository, fake(calls), fake(calls),
            fake(calls), fake<PinService>(calls), lifecycle
        )
        // Subscribed in setUp, so every request the view model emits during a test is collected in
        // order.
        viewModel.navigationRequest.notifications.subscribe { navigation.add(it) }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun lockingGoesToRootAndForegroundWhileLockedOpensTheFirstView() {
        // Coming to the foreground while unlocked must not open the first view.
        lifecycle.onStart(owner)
        assertEquals(0, calls.count { it == "toFirstView" })

        locked.accept(true)
        // Locking emits exactly one RootNavigationRequest; single() fails on zero requests or on
        // more than one.
        assertTrue(navigation.single() is RootNavigationRequest)
        lifecycle.onStop(owner)
        // A stop followed by a start while locked opens the first view exactly once.
        lifecycle.onStart(owner)
        assertEquals(1, calls.count { it == "toFirstView" })
    }

    @Test
    fun pinEventsOpenPaymentOrLockThenAskForThePin() {
        notifications.post(BCUiPinViewEventOnPinVerified)
        // A verified PIN yields PaymentNavigationRequest, which is compared by equality.
        assertEquals(PaymentNavigationRequest, navigation.single())

        calls.clear()
        notifications.post(BCUiPaymentViewEventOnOpenPinView())
        // A plain PIN request locks first and only then opens the first view.
        assertEquals(listOf("lock", "toFirstView"), calls)
        calls.clear()
        notifications.post(BCUiPaymentViewEventOnOpenPinView(changePin = true))
        // With changePin = true, the lock is skipped.
        assertEquals(listOf("toFirstView"), calls)
    }
}
