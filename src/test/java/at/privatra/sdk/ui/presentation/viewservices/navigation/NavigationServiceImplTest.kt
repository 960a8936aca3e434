/*
 * Shows the root screen with showRootScreen and resolves a NavigationService from Koin, passing
 * the root fragment as its parameter. A tutorial request then replaces the container's content and
 * adds one back-stack entry. A back request with that single entry finishes the host activity
 * instead of popping the entry.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import android.os.Looper
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.token.BCTutorialButtonAction
import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.token.BCTutorialPageButton
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.privatra.showRootScreen
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A request runs in the nav host's fragment container, on its back stack; back with a single
 * entry leaves the host activity.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationServiceImplTest {

    @Test
    fun requestShowsItsScreenInTheContainerAndBackLeavesFromTheLastEntry() {
        val root = showRootScreen()
        // parametersOf(root) hands the root fragment to the service's Koin definition; the checks
        // below read root's child fragment manager.
        val service = KoinContext.getKoin().get<NavigationService> { parametersOf(root) }
        val page = BCTutorialPage("One", null, "text", null, null, BCTutorialPageButton("Go", null, null, null, BCTutorialButtonAction.CONTINUE), null)

        service.executeNavigationRequest(TutorialNavigationRequest(BCTutorial(listOf(page), null, null)))
        // Runs the transaction the request posted before the container is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(root.childFragmentManager.findFragmentById(R.id.fragmentContainer) is BCUiTutorialFragment)
        // The tutorial request adds exactly one back-stack entry.
        assertEquals(1, root.childFragmentManager.backStackEntryCount)
        assertFalse(root.requireActivity().isFinishing)

        service.executeNavigationRequest(BackNavigationRequest())
        // No idle is needed: isFinishing is already true right after the back request.
        assertTrue(root.requireActivity().isFinishing)
    }
}
