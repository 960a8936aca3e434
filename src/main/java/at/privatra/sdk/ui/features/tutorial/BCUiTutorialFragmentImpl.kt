/*
 * Reads the tutorial from the fragment arguments, hands it to the view model and shows its pages
 * in a ViewPager2. The page index flows both ways: swipes report to the view model through the
 * page callback, and the view model's current page moves the pager. Each tutorial value from the
 * view model replaces the adapter's pages and restores the remembered page. The subscriptions live
 * from view creation to view destruction.
 */
package at.privatra.sdk.ui.features.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.token.BCTutorial
import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentTutorialBinding
import at.privatra.sdk.ui.features.tutorial.page.TutorialPageFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Shows the tutorial's pages in a pager; the pages share this screen's view model.
 */
internal class BCUiTutorialFragmentImpl : BCUiTutorialFragment(), KoinComponent {

    private var binding by viewLifecycleLazy { BcuiFragmentTutorialBinding.inflate(layoutInflater, null, false) }
    private val viewModel: BCUiTutorialViewModel by viewModel()
    private var disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The Koin definitions load first, because the viewModel delegate read at the end of this
        // method resolves from them; repeat calls do nothing.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        // A missing argument fails at once with an exception; createInstance always sets it.
        val tutorial: BCTutorial = arguments?.getParcelable(EXTRA_TUTORIAL) ?: throw Exception("Tutorial not set!")
        // After a recreation the view model keeps its first tutorial and its page, so this call
        // changes nothing then.
        viewModel.init(tutorial)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated against the container, so the root gets layout params from its parent; the lazy
        // default inflates with no parent.
        binding = BcuiFragmentTutorialBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = PagesAdapter(this)
        binding.viewPager.adapter = adapter
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Every selection, by swipe or by code, goes to the view model, which ignores the page
            // it already holds, so the relay subscription below does not loop back.
            override fun onPageSelected(position: Int) = viewModel.onPageSelected(position)
        })
        // Replaces the set built for any earlier view; onDestroyView disposes it.
        disposables = CompositeDisposable(
            viewModel.tutorial subscribeMain {
                // The page is read first, as filling the pager selects its first page.
                val page = viewModel.currentPage.value ?: 0
                adapter.setPages(it.pages)
                // Jumps without animation to the saved page, which setPages would otherwise leave
                // at the first one.
                binding.viewPager.setCurrentItem(page, false)
            },
            viewModel.currentPage subscribeMain { binding.viewPager.currentItem = it }
        )
    }

    override fun onDestroyView() {
        // Disposed before the view goes, so relay values no longer reach a destroyed binding.
        disposables.dispose()
        super.onDestroyView()
    }

    /** Each page set gets new item ids, so a restarted tutorial builds its pages again. */
    private class PagesAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        private var pages: List<BCTutorialPage> = emptyList()
        /**
         * The item id of the first current page; it grows by the old page count on every set, so
         * ids never repeat. Example: 3 pages get ids 0 to 2, and the next set of 3 gets ids 3 to
         * 5.
         */
        private var firstId = 0L

        fun setPages(pages: List<BCTutorialPage>) {
            // Must run before pages is replaced, because it adds the size of the old list.
            firstId += this.pages.size
            this.pages = pages
            notifyDataSetChanged()
        }

        override fun getItemCount() = pages.size
        override fun getItemId(position: Int) = firstId + position
        /**
         * Ids from earlier sets fall below firstId, so FragmentStateAdapter drops their old
         * fragments instead of reusing them.
         */
        override fun containsItem(itemId: Long) = itemId - firstId in 0 until pages.size
        override fun createFragment(position: Int): Fragment = TutorialPageFragment.createInstance(pages[position])
    }

    companion object {
        private const val EXTRA_TUTORIAL = "EXTRA_TUTORIAL"

        /**
         * The tutorial goes into the arguments, so a recreated fragment reads it again in
         * onCreate.
         */
        fun createInstance(tutorial: BCTutorial): BCUiTutorialFragment = BCUiTutorialFragmentImpl().apply {
            arguments = Bundle(1).apply { putParcelable(EXTRA_TUTORIAL, tutorial) }
        }
    }
}
