/*
 * Fragment that shows a title and a list of chooser items, with a loading container in place of
 * the list while the list is empty. createInstance packs the title and items into arguments, and
 * bindViews, run from onViewCreated, copies them into a state-backed view model. It then
 * subscribes to that model's item relay, so each list it emits, from the arguments or from later
 * update calls, rebuilds the adapter and switches between list and loader. The loader is a child
 * fragment taken from the provider repository in onCreateView. Subscriptions are created in
 * onCreate, cleared in onDestroyView and disposed in onDestroy.
 */
package at.privatra.sdk.ui.features.genericchooser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentGenericChooserBinding
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.isDarkMode
import at.privatra.sdk.ui.presentation.extensions.setDivider
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.component.inject

internal class GenericChooserFragmentImpl : GenericChooserFragment(), KoinComponent {
    companion object {
        fun createInstance(title: String, items: List<GenericChooserModel>?): GenericChooserFragment {
            return GenericChooserFragmentImpl().apply {
                arguments = Bundle(2).apply {
                    putString("EXTRA_TITLE", title)
                    // A null list is stored as null, and bindViews later turns it into an empty
                    // list through viewModel.update; a non-null list is copied into an ArrayList
                    // because putParcelableArrayList takes one.
                    putParcelableArrayList("EXTRA_MODEL", items?.let { ArrayList(it.toMutableList()) })
                }
            }
        }
    }

    private var binding: BcuiFragmentGenericChooserBinding by viewLifecycleLazy {
        BcuiFragmentGenericChooserBinding.inflate(layoutInflater, null, false)
    }

    internal val viewModel: GenericChooserViewModel by stateViewModel()

    private val providerRepository: ProviderRepository by inject()

    private lateinit var disposables: CompositeDisposable

    private fun bindViews() {
        val args: Bundle? = arguments

        // The argument list is applied only once per view model, so a list sent through update is
        // kept when the view is recreated.
        if (args != null) {
            // The title, unlike the list, is read again from the arguments on every bind.
            viewModel.title = args.getString("EXTRA_TITLE")

            if (!viewModel.argumentsApplied) {
                val list =
                    args.getParcelableArrayList<GenericChooserModel>("EXTRA_MODEL")
                        ?.toList()
                viewModel.update(list)
                viewModel.argumentsApplied = true
            }
        }

        binding.title.text = viewModel.title

        // The relay replays its latest list, so the current state is drawn as soon as the
        // subscription starts.
        disposables.add(viewModel.items.subscribeMain { list ->
            with(binding.recyclerView) {
                // Each emission installs a new layout manager and adapter rather than calling the
                // adapter's update.
                layoutManager = LinearLayoutManager(requireContext())
                list?.let {
                    adapter = GenericChooserAdapter(
                        it,
                        ItemClickListener(this@GenericChooserFragmentImpl)
                    )
                }
                setDivider(resources.getDimension(R.dimen.bcui_margin).toInt())
                setBooleanVisibility(!list.isEmpty())
            }
            // The loader shows only while the list is empty; update(null), for example, becomes an
            // empty list and brings the loader back.
            binding.loadingContainer.setBooleanVisibility(list.isEmpty())
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs ahead of super.onCreate, and before the lazily injected view model and repository
        // are first read.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)
        // One container serves the whole fragment instance: onDestroyView only clears it so a
        // recreated view can add to it again, and only onDestroy disposes of it.
        disposables = CompositeDisposable()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Called on each creation and should set and inflate the view not under lifecycle control.
        binding = BcuiFragmentGenericChooserBinding.inflate(inflater, container, false)
        // Show loading screen based on style defined by providers
        val loadingIndicatorStyle = context?.isDarkMode()
            ?.let { if (it) BCUiLoadingIndicatorStyle.LIGHT else BCUiLoadingIndicatorStyle.DARK }
                ?: BCUiLoadingIndicatorStyle.DARK

        val progressFragment = providerRepository.loadingViewProvider?.getLoadingView(loadingIndicatorStyle)
            ?: throw Exception("Loading view provider provider not set!")
        // Skips the replace when the provider returns a fragment that is already added.
        if (!progressFragment.isAdded) {
            childFragmentManager.beginTransaction().apply {
                replace(R.id.loadingContainer, progressFragment)
                // Lets the transaction go through even after the state has been saved.
                commitAllowingStateLoss()
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Subscriptions are tied to the view and are created again in onViewCreated.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    override fun update(items: List<GenericChooserModel>?) {
        // The relay keeps the list, so it is drawn now if a view is bound, or on the next
        // bindViews otherwise.
        viewModel.update(items)
    }
}
