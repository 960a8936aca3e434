/*
 * Shared state for the tutorial screen: two relays hold the tutorial and the page index, and each
 * replays its latest value to new subscribers. Buttons go through onButtonClicked, which moves the
 * page, restarts with a freshly requested tutorial, or posts tutorial events to the notification
 * repository.
 */
package at.privatra.sdk.ui.features.tutorial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.token.BCTutorialButtonAction
import at.privatra.sdk.token.BCTutorialPageButton
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.SettingsRepository

import com.jakewharton.rxrelay2.BehaviorRelay

import kotlinx.coroutines.launch

/**
 * Holds the shown tutorial and its current page for the tutorial screen and its pages; button
 * actions page through it or leave it through the tutorial events.
 */
internal class BCUiTutorialViewModel(
    private val notificationRepository: NotificationRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    val tutorial: BehaviorRelay<BCTutorial> = BehaviorRelay.create()
    /**
     * Starts at 0, so the first page shows before any swipe.
     */
    val currentPage: BehaviorRelay<Int> = BehaviorRelay.createDefault(0)

    /**
     * Only the first tutorial counts, so a recreated screen keeps its page.
     */
    fun init(tutorial: BCTutorial) {
        if (!this.tutorial.hasValue()) this.tutorial.accept(tutorial)
    }

    fun onPageSelected(position: Int) {
        // Only real changes emit, so subscribers do not run again for the page already shown.
        if (currentPage.value != position) currentPage.accept(position)
    }

    fun onButtonClicked(button: BCTutorialPageButton) {
        when (button.action) {
            // A button without a URL does nothing, for both browser actions.
            BCTutorialButtonAction.EXTERNAL_BROWSER ->
                button.url?.let { notificationRepository.post(BCUiTutorialEventOnExternalBrowser(it)) }
            BCTutorialButtonAction.INTERNAL_BROWSER ->
                button.url?.let { notificationRepository.post(BCUiTutorialEventOnInternalBrowser(button.title, it)) }
            BCTutorialButtonAction.SKIP -> notificationRepository.post(BCUiTutorialEventOnSkip)
            BCTutorialButtonAction.CONTINUE -> {
                // The last page's continue leaves the tutorial like skip.
                val next = (currentPage.value ?: 0) + 1
                if (next < (tutorial.value?.pages?.size ?: 0)) currentPage.accept(next)
                else notificationRepository.post(BCUiTutorialEventOnSkip)
            }
            BCTutorialButtonAction.ONBOARDING -> {
                // Onboarding opens with the payment screen, which the skip leads to.
                notificationRepository.post(BCUiTutorialEventOnOnboarding)
                notificationRepository.post(BCUiTutorialEventOnSkip)
            }
            // Runs in viewModelScope, so it is cancelled when the view model is cleared. Any
            // failure of the request leaves the shown tutorial in place.
            BCTutorialButtonAction.RESTART -> viewModelScope.launch {
                // The entire tutorial is fetched again; without it the shown one restarts.
                val restarted = runCatching { settingsRepository.requestTutorial() }.getOrNull()
                // Reset before the new tutorial is emitted, because the fragment's tutorial
                // subscription reads the current page and would otherwise restore the old one.
                currentPage.accept(0)
                restarted?.let(tutorial::accept)
            }
        }
    }
}
