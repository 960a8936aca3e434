/*
 * Tests the tutorial from two sides: the fragment in a real activity, clicked through its pager,
 * and the view model called directly. Both tests read the tutorialEvent stream of the
 * NotificationRepository in Koin. The class is a KoinComponent, so get() resolves from the Koin
 * that setUp starts before it sets an English-only config. Events are subscribed before the screen
 * or model exists, so nothing posted is missed.
 */
package at.privatra.sdk.ui.features.tutorial

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.token.BCTutorialButtonAction
import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.token.BCTutorialPageButton
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.injection.InjectionModules
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older tutorial: its pages in a pager, continue pages on and leaves after the last page,
 * onboarding leaves towards onboarding; all through the older UI's event bus.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiTutorialFragmentTest : KoinComponent {

    /**
     * Builds a page titled title, with body text "$title text" and a single button whose label is
     * the action's enum name; for example, page("One", CONTINUE) gets the button label "CONTINUE".
     * All other fields are null.
     */
    private fun page(title: String, action: BCTutorialButtonAction) =
        BCTutorialPage(title, null, "$title text", null, null, BCTutorialPageButton(action.name, null, null, null, action), null)

    @Before
    fun setUp() {
        // Trampolined IO work completes before each call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        InjectionModules.init(RuntimeEnvironment.getApplication())
        // The config is in place before any screen or model is built.
        get<SettingsRepository>().config = BCUiConfig(supportedLanguages = listOf(BCUiLanguage.EN))
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
    }

    @Test
    fun continuePagesThroughAndLeavesAfterTheLastPage() {
        val events = get<NotificationRepository>().tutorialEvent.test()
        // Two pages, both set to continue: the first click should move the pager on, and the
        // second should leave.
        val tutorial = BCTutorial(listOf(page("One", BCTutorialButtonAction.CONTINUE), page("Two", BCTutorialButtonAction.CONTINUE)), null, null)
        val screen = BCUiTutorialFragment.createInstance(tutorial)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        val pager = screen.requireView().findViewById<ViewPager2>(R.id.viewPager)!!
        // Idles first so the pager has created and resumed its current page. It then checks that
        // page's title against currentItem and clicks the first child of the button container.
        // Finally it idles again so the resulting page change or event runs.
        fun clickPrimary() {
            shadowOf(Looper.getMainLooper()).idle()
            // the pager resumes only the page it shows
            val page = screen.childFragmentManager.fragments.first { it.isResumed }.requireView()
            // Title "One" at item 0 and "Two" at item 1 prove that the resumed fragment is the
            // page the pager shows.
            assertEquals(if (pager.currentItem == 0) "One" else "Two", page.findViewById<TextView>(R.id.title)!!.text)
            page.findViewById<ViewGroup>(R.id.buttonContainer)!!.getChildAt(0).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        clickPrimary()
        // The first continue only pages on, and posts no event.
        assertEquals(1, pager.currentItem)
        events.assertNoValues()
        clickPrimary()
        // Continue on the last page posts BCUiTutorialEventOnSkip; assertValue also requires it to
        // be the only event.
        events.assertValue(BCUiTutorialEventOnSkip)
    }

    @Test
    fun onboardingLeavesTheTutorialTowardsOnboarding() {
        val events = get<NotificationRepository>().tutorialEvent.test()
        // Both constructor arguments are resolved from Koin by type.
        val model = BCUiTutorialViewModel(get(), get())
        model.init(BCTutorial(listOf(page("One", BCTutorialButtonAction.ONBOARDING)), null, null))
        // The click uses page 0's primary button as the model holds it after init.
        model.onButtonClicked(model.tutorial.value!!.pages[0].primaryButton!!)
        // An onboarding button posts OnOnboarding and then OnSkip, in that order.
        events.assertValues(BCUiTutorialEventOnOnboarding, BCUiTutorialEventOnSkip)
    }
}
