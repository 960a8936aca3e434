/*
 * Hosts the card screen. It inflates a layout with a card header, places a CardContainerFragment
 * in its fragment container, and binds each header view model emitted by BCUiCardViewModel to the
 * header view. The view model comes from Koin through stateViewModel, so the injection modules are
 * initialized in onCreate, before the view model is first read in onViewCreated.
 */
package at.privatra.sdk.ui.features.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentCardBinding
import at.privatra.sdk.ui.features.card.cardcontainer.CardContainerFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.views.cardheader.CardHeaderViewModel

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel

internal class BCUiCardFragmentImpl : BCUiCardFragment(),
        KoinComponent {

    private val cardViewModel : BCUiCardViewModel by stateViewModel()
    private lateinit var disposables: CompositeDisposable

    /**
     * The delegate's default inflates without a parent. onCreateView replaces it with a binding
     * inflated against the container.
     */
    private var binding: BcuiFragmentCardBinding by viewLifecycleLazy { BcuiFragmentCardBinding.inflate(layoutInflater, null, false) }

    companion object {
        fun createInstance(): BCUiCardFragment {
            return BCUiCardFragmentImpl()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the Koin modules exist before any injected member is
        // resolved.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        // Created here and disposed in onDestroy. The card header subscription made in
        // onViewCreated is cleared in onDestroyView.
        disposables = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = BcuiFragmentCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the composite usable for the subscription the next view
        // adds.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cardContainerFragment = CardContainerFragment.createInstance()
        // The container is added only when the child fragment manager does not already hold one.
        // State loss is accepted when the commit happens after state is saved.
        if (childFragmentManager.findFragmentById(R.id.fragmentContainer) == null) {
            childFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, cardContainerFragment)
                    .commitAllowingStateLoss()
        }
        // cardHeaderViewModel is a BehaviorRelay, so the latest header is delivered on subscribe,
        // including after the view is recreated.
        disposables.add(cardViewModel.cardHeaderViewModel.subscribe{ bindCardHeader(it) })
    }


    private fun bindCardHeader(cardHeaderViewModel: CardHeaderViewModel){
        binding.cardHeader.viewModel = cardHeaderViewModel
    }
}
