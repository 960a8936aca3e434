/*
 * Inflates BCUiCardFragment in a plain FragmentActivity over a FakeCardRepository with two card
 * ids and one card model holding an active barcode; that repository is loaded into Koin over the
 * SDK's modules. Rx's io and main-thread schedulers are made trampoline, so every stream delivers
 * synchronously during the fragment transaction and the looper idle, and tearDown resets them. The
 * checks read the pager's item count, the tab container's visibility and, three fragment managers
 * deep, the first card cell's barcode view.
 */
package at.privatra.sdk.ui.features.card

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.bluecodesdk.injection.KoinContext
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.CardCellModel
import at.privatra.sdk.ui.business.models.CardStateActiveBarcode
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.business.settings.BCUiConfig
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.card.cardcell.CardCellFragment
import at.privatra.sdk.ui.features.loader.BCUiLoadingFragment
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.features.provider.BCUiLoadingViewProvider
import at.privatra.sdk.ui.injection.InjectionModules
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The older card screen inflates under Robolectric: its card pager holds a page per card, shows
 * its tabs for more than one card, and a card with an active barcode shows its barcode.
 */
@RunWith(RobolectricTestRunner::class)
class BCUiCardFragmentTest {

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun cardScreenShowsAPagePerCardAndTheBarcode() {
        // Trampoline runs subscribeOn and observeOn work on the calling thread, so values arrive
        // before the idle returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        InjectionModules.init(RuntimeEnvironment.getApplication())
        // Both card ids share the same cardModel observable, so either cell shows LONGCODE.
        val repository = FakeCardRepository(cardIds = BehaviorRelay.createDefault(listOf("a", "b")), currentCardIndex = BehaviorRelay.createDefault(0),
            cardModel = Observable.just(CardCellModel(CardStateActiveBarcode("LONGCODE"))))
        // This module is loaded after InjectionModules.init, so its definition replaces the
        // CardRepository from those modules for the fragment's view models.
        KoinContext.getKoin().loadModules(listOf(module { single<CardRepository> { repository } }))
        KoinContext.getKoin().get<SettingsRepository>().config = BCUiConfig(supportedLanguages = emptyList())
        // The provider returns a BCUiLoadingFragment of whichever style is requested.
        KoinContext.getKoin().get<ProviderRepository>().loadingViewProvider = object : BCUiLoadingViewProvider {
            override fun getLoadingView(style: BCUiLoadingIndicatorStyle) = BCUiLoadingFragment.createInstance(style)
        }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, and the idle that follows runs the posted work,
        // such as ViewPager2 creating its pages.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, BCUiCardFragment.createInstance()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val pager = activity.requireViewById<ViewPager2>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.itemCount)
        // Two card ids are more than one, so the tabs are visible.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.tabLayoutContainer).visibility)
        // The activity's only fragment is the card screen, whose only child holds the pager; the
        // pager's children include the cell fragments, and the first cell is checked.
        val cell = activity.supportFragmentManager.fragments.single().childFragmentManager.fragments.single()
            .childFragmentManager.fragments.filterIsInstance<CardCellFragment>().first()
        assertEquals(View.VISIBLE, cell.requireView().requireViewById<View>(R.id.barcodeView).visibility)
    }
}
