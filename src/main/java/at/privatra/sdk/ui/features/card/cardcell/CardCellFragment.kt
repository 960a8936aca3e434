/*
 * Displays one card by reading a card id from the fragment arguments, passing it to a state-saved
 * CardCellViewModel and mirroring that view model's streams onto five child views. Each child view
 * follows a visibility stream; the barcode, card info, card overlay and payment overlay views also
 * get their own view model from a stream, while the waiting view has visibility only.
 * Subscriptions go into a CompositeDisposable made in onCreate, are added in onViewCreated,
 * cleared in onDestroyView and disposed in onDestroy, so they follow the view while the container
 * follows the fragment. A loading fragment from ProviderRepository is placed into the loading
 * container each time the view is built.
 */
package at.privatra.sdk.ui.features.card.cardcell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentCardCellBinding
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.card.cardinfo.CardInfoViewModel
import at.privatra.sdk.ui.features.card.cardoverlay.CardOverlayViewModel
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.isDarkMode
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.views.barcode.BarcodeViewModel
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel

internal class CardCellFragment : BCUiBaseFragment(), KoinComponent {
    // region Properties

    private var binding by viewLifecycleLazy { BcuiFragmentCardCellBinding.inflate(layoutInflater, null, false) }
    private lateinit var disposables: CompositeDisposable

    // endregion

    // region ViewModels

    // ViewModels
    private val viewModel by stateViewModel<CardCellViewModel>()
    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs ahead of super.onCreate and before the lazily resolved view model and
        // providerRepository are first read, since both resolve through injection.
        InjectionModules.init(requireContext())

        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)

        // Created once per fragment instance; the view's subscriptions in it are cleared in
        // onDestroyView.
        disposables = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Reinflates with the real container so layout params come from it; the lazy default in
        // the binding property inflates with a null parent.
        binding = BcuiFragmentCardCellBinding.inflate(inflater, container, false)
        // The indicator style is inverted against the mode: dark mode asks for LIGHT, any other
        // case, including a null context, asks for DARK.
        val style = if (context?.isDarkMode() == true) BCUiLoadingIndicatorStyle.LIGHT else BCUiLoadingIndicatorStyle.DARK
        // Throws when no loading view provider is registered or it returns no view, so the
        // fragment cannot be shown without one.
        val loadingFragment = providerRepository.loadingViewProvider?.getLoadingView(style) ?: throw Exception("Loading view provider provider not set!")
        // The provider may return a fragment that is already attached; it is only placed when not
        // yet added, and commitAllowingStateLoss lets the commit go through even after state was
        // saved.
        if (!loadingFragment.isAdded) {
            childFragmentManager.beginTransaction()
                .replace(R.id.loadingContainerCardCell, loadingFragment)
                .commitAllowingStateLoss()
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Subscriptions are tied to the view; a fresh set is added each time the view is recreated.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The container itself lives from onCreate to onDestroy and is released here.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeToViewModels()
    }

    // endregion

    private val providerRepository: ProviderRepository by inject()

    // region Initialization

    private fun subscribeToViewModels() {
        // Extract card ID from bundle. Throw if missing
        arguments?.let {
            // Arguments without an id throw here; when arguments are null, initialize is skipped
            // and the subscriptions below still start.
            val cardId = it.getString(EXTRA_CARD_ID) ?: throw Exception("Card id not set!")

            viewModel.initialize(cardId)
        }

        // Barcode
        disposables.add(viewModel.barcodeViewVisibility.subscribeMain(::setBarcodeVisibility))
        // Every emitted view model replaces the one currently set on the barcode view, and the
        // same holds for the other bind handlers.
        disposables.add(viewModel.barcodeViewModel.subscribeMain(::bindBarcodeViewModel))

        // Card info
        disposables.add(viewModel.cardInfoViewVisibility.subscribeMain(::setCardInfoVisibility))
        disposables.add(viewModel.cardInfoViewModel.subscribeMain(::bindCardInfoViewModel))

        // Card overlay
        disposables.add(viewModel.cardOverlayViewVisibility.subscribeMain(::setCardOverlayVisibility))
        disposables.add(viewModel.cardOverlayViewModel.subscribeMain(::bindCardOverlayViewModel))

        // Payment overlay
        disposables.add(viewModel.paymentOverlayViewVisibility.subscribeMain(::setPaymentOverlayVisibility))
        disposables.add(viewModel.paymentOverlayViewModel.subscribeMain(::bindPaymentOverlayViewModel))

        // Waiting view visibility
        disposables.add(viewModel.waitingViewVisibility.subscribeMain(::setWaitingViewVisibility))
    }

    // endregion

    // region Visibility setters

    // Barcode
    private fun setBarcodeVisibility(visible: Boolean) {
        binding.barcodeView.setBooleanVisibility(visible)
    }

    // Card info
    private fun setCardInfoVisibility(visible: Boolean) {
        binding.cardInfoView.setBooleanVisibility(visible)
    }

    // Card overlay
    private fun setCardOverlayVisibility(visible: Boolean) {
        binding.cardOverlayView.setBooleanVisibility(visible)
    }

    // Payment overlay
    private fun setPaymentOverlayVisibility(visible: Boolean) {
        binding.paymentOverlayView.setBooleanVisibility(visible)
    }

    // Waiting view
    private fun setWaitingViewVisibility(visible: Boolean) {
        binding.waitingView.setBooleanVisibility(visible)
    }

    // endregion

    // region Setters

    private fun bindBarcodeViewModel(viewModel: BarcodeViewModel) {
        binding.barcodeView.viewModel = viewModel
    }

    private fun bindCardInfoViewModel(viewModel: CardInfoViewModel) {
        binding.cardInfoView.viewModel = viewModel
    }

    private fun bindCardOverlayViewModel(viewModel: CardOverlayViewModel) {
        binding.cardOverlayView.viewModel = viewModel
    }

    private fun bindPaymentOverlayViewModel(viewModel: PaymentOverlayViewModel) {
        binding.paymentOverlayView.viewModel = viewModel
    }

    // endregion

    companion object {
        private const val EXTRA_CARD_ID = "EXTRA_CARD_ID"
        /**
         * Use this instead of the constructor so the card id is in the arguments that
         * subscribeToViewModels reads; a bundle sized for one entry holds just that id.
         */
        fun createInstance(cardId: String): CardCellFragment {
            val fragment = CardCellFragment()
            val bundle = Bundle(1).apply {
                putString(EXTRA_CARD_ID, cardId)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
