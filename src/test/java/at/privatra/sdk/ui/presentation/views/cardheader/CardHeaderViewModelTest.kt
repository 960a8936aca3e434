/*
 * Tests CardHeaderViewModel against the NotificationRepository from Koin. Scroll events posted on
 * the bus set isTitleHidden, and the model's click methods post card events back onto the same
 * bus. The event subscription records everything on that bus, including the scroll events the test
 * posts itself, so the clicks land at indices 2 and 3. After dispose, the model no longer reacts
 * to the bus.
 */
package at.privatra.sdk.ui.presentation.views.cardheader

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.business.models.CardHeaderModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnCardContainerIsScrolling
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnScanClicked
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnWarningClicked
import at.privatra.sdk.ui.injection.InjectionModules
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The older card header: its title hides while the
 * card container scrolls, its clicks go out as card events, all through the older UI's event bus
 * from its Koin module.
 */
@RunWith(RobolectricTestRunner::class)
class CardHeaderViewModelTest : KoinComponent {

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        InjectionModules.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun headerFollowsScrollingAndPostsItsClicks() {
        val bus: NotificationRepository = get()
        // Subscribed before anything is posted, so indices 0 and 1 hold the two scroll events
        // posted below.
        val events = bus.cardViewEvent.test()
        val model = CardHeaderViewModel(
            CardHeaderModel("Card", showWarningButton = CardHeaderModel.IconState.HIDDEN)
        )

        bus.post(BCUICardViewEventOnCardContainerIsScrolling(true))
        // The change is visible at once because IO work is trampolined.
        assertTrue(model.isTitleHidden.value!!)
        bus.post(BCUICardViewEventOnCardContainerIsScrolling(false))
        assertFalse(model.isTitleHidden.value!!)

        model.onScanClicked()
        model.onWarningClicked()
        // The scan event is compared by identity, as a single shared object, while the warning
        // event is only checked by its type.
        assertTrue(events.values()[2] === BCUiCardViewEventOnScanClicked)
        assertTrue(events.values()[3] is BCUiCardViewEventOnWarningClicked)

        // after dispose the title no longer follows the container
        model.dispose()
        bus.post(BCUICardViewEventOnCardContainerIsScrolling(true))
        // The title stays visible because the model's subscription is gone.
        assertFalse(model.isTitleHidden.value!!)
    }
}
