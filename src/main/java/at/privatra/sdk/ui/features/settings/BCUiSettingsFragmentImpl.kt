/*
 * Hosts the settings screen. The card menu travels in the fragment arguments and is handed to the
 * view model in onViewCreated. The view model then supplies two item lists and their visibilities.
 * Each list is shown in its own RecyclerView through a SettingsAdapter, whose row clicks call back
 * into the view model's onLoad.
 */
package at.privatra.sdk.ui.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentSettingsBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.setDividerWithViewType
import java.util.LinkedList
import org.koin.androidx.viewmodel.ext.android.stateViewModel

internal class BCUiSettingsFragmentImpl : BCUiSettingsFragment(), KoinComponent {
    private val viewModel by stateViewModel<BCUiSettingsViewModel>()

    companion object {

        private const val EXTRA_CARD_MENU = "EXTRA_CARD_MENU"

        fun createInstance(cardMenu: BCCardMenu): BCUiSettingsFragment {
            return BCUiSettingsFragmentImpl().apply {
                arguments = bundleOf(
                    EXTRA_CARD_MENU to cardMenu
                )
            }
        }
    }

    private var binding: BcuiFragmentSettingsBinding by viewLifecycleLazy { BcuiFragmentSettingsBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection is initialised before super.onCreate, well ahead of the first use of the
        // Koin-backed view model in onViewCreated.
        InjectionModules.init(requireContext())

        super.onCreate(savedInstanceState)

        // The settings theme is applied to the host activity, not just to this fragment.
        if (activity != null) {
            activity?.setTheme(R.style.BCUi_Theme)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The card menu has to be assigned here, before the lines below, because every view model
        // call they make reads it; a bundle without one throws.
        arguments?.let {
            viewModel.cardMenu = it.getParcelable<BCCardMenu>(EXTRA_CARD_MENU)
                ?: throw Exception("Card menu not set!")
        }

        binding.walletItems.run { setupList(this, viewModel.getWalletItems()) }
        binding.walletItems.visibility = viewModel.getWalletSectionVisibility()
        binding.cardItems.run { setupList(this, viewModel.getCardItems()) }
        binding.cardItems.visibility = viewModel.getCardSectionVisibility()
    }

    /**
     * A null list leaves the RecyclerView without an adapter; otherwise each click passes its
     * title and url to onLoad.
     */
    private fun setupList(view: RecyclerView, list: LinkedList<SettingsItem>?) {
        view.layoutManager = LinearLayoutManager(requireContext())
        list?.let {
            view.adapter = SettingsAdapter(
                items = it
            ) { title, url ->
                viewModel.onLoad(title, url)
            }
        }
        view.setDividerWithViewType(0)
        // Nested scrolling is switched off so this list does not take part in nested scrolling
        // with its parent.
        ViewCompat.setNestedScrollingEnabled(view, false)
    }
}
