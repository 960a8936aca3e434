/*
 * Holds the display values of one tutorial page, copied from a BCTutorialPage by init. Every field
 * is null until init runs, and the fields can only be set through init.
 */
package at.privatra.sdk.ui.features.tutorial.page

import androidx.lifecycle.ViewModel

import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.token.BCTutorialPageButton

internal class TutorialPageViewModel : ViewModel() {

    var imageUrl: String? = null
        private set
    var title: String? = null
        private set
    var message: String? = null
        private set
    var titleColor: Int? = null
        private set
    var textColor: Int? = null
        private set
    var primaryButton: BCTutorialPageButton? = null
        private set
    var secondaryButton: BCTutorialPageButton? = null
        private set

    /**
     * Copies each field of the page. The page's fontColor becomes textColor, which the fragment
     * applies to the message text.
     */
    fun init(page: BCTutorialPage) {
        imageUrl = page.imageUrl
        title = page.title
        titleColor = page.titleColor
        message = page.message
        textColor = page.fontColor
        primaryButton = page.primaryButton
        secondaryButton = page.secondaryButton
    }
}
