/*
 * Shows a vending machine's products in a three-column grid. The machine travels in the fragment
 * arguments from createInstance to onViewCreated, where bindData hands it to the view model. The
 * grid reads the product list from the view model, and the adapter setup is handed to
 * RecyclerWidthCallback. Injection, theme and the disposable container are set up in onCreate,
 * before any view exists.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.databinding.BcuiFragmentChooseProductBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.extensions.setItemDecoration
import at.privatra.sdk.ui.presentation.extensions.width

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel

/**
 * Fragment for selecting products.
 *
 */
internal class ChooseProductFragmentImpl : ChooseProductFragment(), KoinComponent {

    /**
     * onCreateView replaces this value with a binding inflated against the real container.
     */
    private var binding by viewLifecycleLazy { BcuiFragmentChooseProductBinding.inflate(layoutInflater, null, false) }

    internal val viewModel by stateViewModel<ChooseProductViewModel>()

    private lateinit var disposables: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so injection is ready before any later lifecycle step
        // resolves the view model.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        // Lateinit and created here so that onDestroy can always dispose it.
        disposables = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BcuiFragmentChooseProductBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold the machine. Without arguments the view model stays
        // uninitialized, and reading products below throws on its lateinit machine.
        arguments?.let { bindData(it, viewModel) }

        binding.title.text = requireContext().getString(R.string.bcui_blueBuy_productchooserview_title)

        binding.recyclerView.apply {
            // Read once here, so later changes to the machine do not reach this list.
            val products = viewModel.products

            layoutManager = GridLayoutManager(requireContext(), 3)
            // The first argument matches the span count of 3 set just above. The spacing of 8 dp
            // is converted to pixels for this device.
            setItemDecoration(3, context.dpToPx(8), false)
            // The list, the products and this fragment go to RecyclerWidthCallback, which the
            // width extension invokes.
            width(RecyclerWidthCallback(this, products, this@ChooseProductFragmentImpl))
        }
    }

    companion object {
        internal const val EXTRA_MACHINE = "EXTRA_MACHINE"

        /**
         * Creates new instance of this fragment
         *
         * @param machine Vending machine
         */
        fun createInstance(machine: VendingMachine): ChooseProductFragment = ChooseProductFragmentImpl().apply {
            // Capacity 1 matches the single entry it holds.
            arguments = Bundle(1).apply {
                putParcelable(EXTRA_MACHINE, machine)
            }
        }

        private fun bindData(bundle: Bundle, model: ChooseProductViewModel) {
            // Throws instead of returning, so a missing machine is never passed on to the view
            // model.
            val machine = bundle.getParcelable<VendingMachine>(EXTRA_MACHINE) ?: throw Exception("Vending machine menu not set!")
            model.initialize(machine)
        }
    }
}
