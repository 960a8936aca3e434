/*
 * Shows a BottomSheetFragment holding a BCUiVasWebViewFragment in a plain FragmentActivity, and
 * idles the main looper so the fragment transactions complete. It then checks the sheet's title
 * and the content's web view and presses back. The close is observed on NotificationRepository's
 * bottomSheetViewEvent, which is subscribed before the sheet opens so that the single close event
 * is caught.
 */
package at.privatra.sdk.ui.features.bottomsheet

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.bluecodesdk.public_.models.BCUiLanguage
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.vas.VasWebView
import at.privatra.sdk.ui.injection.InjectionModules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older bottom sheet shows the VAS screen under the sheet's title; back, when the page has no history, closes
 * the sheet and reports its tag.
 */
@RunWith(RobolectricTestRunner::class)
class BottomSheetFragmentTest {

    @Test
    fun sheetShowsTheVasScreenAndBackClosesIt() {
        val app = RuntimeEnvironment.getApplication()
        InjectionModules.init(app)
        val koin = KoinContext.getKoin()
        koin.get<SettingsRepository>().config = BCUiConfig(appScheme = "dorvidex", supportedLanguages = listOf(BCUiLanguage.EN))
        val closes = koin.get<NotificationRepository>().bottomSheetViewEvent.test()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val vas = BCUiVasWebViewFragment.createInstance(null, false)

        // The VAS fragment becomes the sheet's content before show, and the tag vas is what the
        // close event must report.
        BottomSheetFragment.createInstance(BottomSheetModel(title = "Mini app", tag = "vas").apply { content = vas })
            .show(activity.supportFragmentManager, "BottomSheet")
        // show commits its transaction asynchronously, so the looper is idled before the sheet can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("BottomSheet")!!
        assertEquals("Mini app", sheet.requireView().findViewById<TextView>(R.id.title)!!.text.toString())
        // The content fragment's view, with its VasWebView, has been inflated inside the sheet.
        assertTrue(vas.requireView().findViewById<View>(R.id.webView) is VasWebView)

        // A page that was just opened has no history, so back closes the whole sheet instead of
        // going back a page.
        sheet.requireView().findViewById<View>(R.id.backButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dismissal is committed when the looper idles, and after that the tag finds no
        // fragment.
        assertNull(activity.supportFragmentManager.findFragmentByTag("BottomSheet"))
        assertEquals("vas", (closes.values().single() as BottomSheetViewEventOnClose).tag)
    }
}
