/*
 * Shows a swipeable pager of cards with numbered tabs, back and forward buttons and a cancel
 * button, all driven by streams from CardContainerViewModel. onViewCreated calls bindViewModel.
 * That shows progress, then sets up the pager (adapter, card-id and index subscriptions, a
 * one-shot layout listener), then navigation (tab mediator, button and scroll callbacks). Cards
 * submitted while the adapter is still empty hide the progress and jump to the view model's index
 * without animation. All subscriptions share one CompositeDisposable, cleared when the view is
 * destroyed and disposed with the fragment.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentCardContainerBinding
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.views.viewpager.ZoomOutPageTransformer
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf

internal class CardContainerFragment : BCUiBaseFragment(), KoinComponent {
  /**
   * onCreateView assigns its own inflation with the real container, so the null-parent inflate
   * below is only a fallback. The first lambda detaches the tab mediator and nulls it, the pager's
   * adapter and cardsAdapter, so the next setup builds them again from null.
   */
  private var binding: BcuiFragmentCardContainerBinding
          by viewLifecycleLazy({
            tabLayoutMediator?.detach()
            tabLayoutMediator = null
            binding.viewPager.adapter = null
            cardsAdapter = null
          }) {
            BcuiFragmentCardContainerBinding.inflate(
                    layoutInflater,
                    null,
                    false
            )
          }

  private val viewModel: CardContainerViewModel by stateViewModel()
  private val progressService by inject<ProgressService> { parametersOf(this) }

  private lateinit var disposables: CompositeDisposable
  private var tabLayoutMediator: TabLayoutMediator? = null
  private var cardsAdapter: CardsAdapter? = null

  private fun bindViewModel() {
    // Progress is hidden only in submitCards, once a list lands in an empty adapter.
    progressService.progressVisible.accept(true)

    // Setup view pager
    setupViewPager()

    // Setup navigation
    setupNavigation()

    // Disable interaction
    disposables.add(viewModel.disableActions.subscribeMain { setInputLocked(it) })
  }

  private fun setupNavigation() {
    // Attach TabLayout with auto selection update
    tabLayoutMediator = TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
      setTabNumber(tab, position)
    }
    tabLayoutMediator?.attach()

    // Back button
    disposables.add(viewModel.backButtonEnabled.subscribeMain { updateBackButton(it) })
    binding.backButton.setOnClickListener {
      viewModel.onBackButtonClicked()
    }

    // Forward button
    disposables.add(viewModel.forwardButtonEnabled.subscribeMain { updateForwardButton(it) })
    binding.forwardButton.setOnClickListener {
      viewModel.onForwardButtonClicked()
    }

    // Update current index in ViewModel after user swipe
    binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // True only while a finger drags the pager; settling and idle both report false.
        viewModel.isScrolling.accept(state == ViewPager2.SCROLL_STATE_DRAGGING)
      }

      override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // ViewPager2 also calls onPageSelected for programmatic setCurrentItem, so indexes pushed
        // by selectCardItem are reported back here as well.
        viewModel.onPageSelected(position, true)
      }
    })

    // Update tab layout visibility
    disposables.add(viewModel.tabLayoutVisibility.subscribeMain { updateTabLayoutVisibility(it) })
  }

  private fun setupViewPager() {
    cardsAdapter = CardsAdapter(this)
    binding.viewPager.adapter = cardsAdapter

    // Set Page Transformer
    binding.viewPager.setPageTransformer(ZoomOutPageTransformer())

    // Submit card views for pager
    disposables.add(viewModel.getCardIds().distinctUntilChanged().subscribeMain { submitCards(it) })

    // Select card
    disposables.add(viewModel.currentCardIndex.subscribeMain { selectCardItem(it) })

    // After the first layout, cap the pager height and bind the cancel button
    binding.viewPager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
      override fun onLayoutChange(
              view: View,
              left: Int,
              top: Int,
              right: Int,
              bottom: Int,
              oldLeft: Int,
              oldTop: Int,
              oldRight: Int,
              oldBottom: Int
      ) {
        // Removing the listener first makes the height cap and bindCancelButton run once per view,
        // so the cancel subscription is not added on every layout pass.
        view.removeOnLayoutChangeListener(this)

        // With no activity the limit becomes Int.MAX_VALUE, so the cap never applies.
        val maxHeightPx =
                activity?.resources?.getDimension(R.dimen.bcui_card_height_max)?.toInt()
                        ?: Int.MAX_VALUE

        // Force card height to max value if bigger than max height
        if (binding.viewPager.height > maxHeightPx) {
          // For example, a 520px pager with a 400px limit gets a layout height of 400.
          binding.viewPager.layoutParams.height = maxHeightPx
        }

        bindCancelButton()
      }
    })
  }

  /**
   * Binds cancel button of the feature to subscriptions and onClick
   */
  private fun bindCancelButton() {
    disposables.add(viewModel.showCancel.subscribeMain { updateCancelVisibility(it) })
    binding.cancelButton.setOnClickListener {
      viewModel.onCancelClicked()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate, so the modules exist before viewModel or progressService are
    // first resolved.
    InjectionModules.init(requireContext())
    super.onCreate(savedInstanceState)
    activity?.setTheme(R.style.BCUi_Theme)
    // Created in onCreate and disposed in onDestroy; subscriptions made in onViewCreated are
    // cleared in onDestroyView, so they last only as long as the view.
    disposables = CompositeDisposable()
  }

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View {
    binding = BcuiFragmentCardContainerBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroy() {
    // dispose ends the composite for good, while the clear in onDestroyView leaves it usable for
    // the next view.
    disposables.dispose()
    super.onDestroy()
  }

  override fun onDestroyView() {
    disposables.clear()
    super.onDestroyView()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViewModel()
  }

  private fun setTabNumber(tab: TabLayout.Tab, position: Int) {
    tab.text = "${position + 1}"
  }

  private fun setInputLocked(disabled: Boolean) {
    // Locks swiping and every touchable tab; the back, forward and cancel buttons are left as they
    // are.
    binding.viewPager.isUserInputEnabled = !disabled
    binding.tabLayout.touchables?.forEach { it.isClickable = !disabled }
  }

  private fun selectTab(index: Int) {
    // Resets the tab strip's horizontal scroll before selecting the tab at index; an index with no
    // tab selects nothing.
    binding.tabLayout.scrollX = 0
    binding.tabLayout.getTabAt(index)?.select()
  }

  private fun selectCardItem(index: Int) {
    binding.viewPager.setCurrentItem(index, true)
    // Re-runs the page transformer 50ms after the animated scroll starts.
    binding.viewPager.postDelayed({
      requestPageTransform()
    }, 50)
  }

  private fun requestPageTransform() {
    binding.viewPager.requestTransform()
  }

  private fun submitCards(cards: List<String>) {
    cardsAdapter?.run {
      // Decided before setItems: true only if the adapter held no items. For example, a first list
      // of 3 ids sees itemCount 0, so it jumps; a later list sees 3 and does not.
      val initial = itemCount == 0
      setItems(cards)
      notifyDataSetChanged()

      if (initial) {
        // blockingFirst waits on the main thread until currentCardIndex emits a value.
        val index = viewModel.currentCardIndex.blockingFirst()
        binding.viewPager.setCurrentItem(index, false)
        // The tab is selected 500ms after the pager jump.
        Handler(Looper.getMainLooper()).postDelayed({
          selectTab(index)
        }, 500)

        view?.visibility = View.VISIBLE
        progressService.progressVisible.accept(false)
      }
    }
  }

  private fun updateBackButton(enabled: Boolean) {
    binding.backButton.isEnabled = enabled
  }

  private fun updateForwardButton(enabled: Boolean) {
    binding.forwardButton.isEnabled = enabled
  }

  private fun updateTabLayoutVisibility(visible: Boolean) {
    binding.tabLayoutContainer.setBooleanVisibility(visible)
    binding.backButton.setBooleanVisibility(visible)
    binding.forwardButton.setBooleanVisibility(visible)
    // The spacer is the inverse: it shows only when the tabs and arrows are hidden.
    binding.indicatorInvisibleSpacer.setBooleanVisibility(!visible)
  }

  private fun updateCancelVisibility(visible: Boolean) {
    binding.cancelButton.setBooleanVisibility(visible)
  }

  companion object {
    fun createInstance() = CardContainerFragment()
  }
}
