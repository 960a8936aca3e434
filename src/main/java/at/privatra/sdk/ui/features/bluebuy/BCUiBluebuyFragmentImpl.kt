package at.privatra.sdk.ui.features.bluebuy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentBluebuyBinding
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.isDarkMode
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.presentation.viewservices.statusbar.StatusBarColorManager
import at.privatra.sdk.ui.utils.rx.subscribeMain
import at.privatra.sdk.bluecodesdk.utils.timber.TimberDebugTree
import io.reactivex.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf
import timber.log.Timber

internal class BCUiBluebuyFragmentImpl : BCUiBluebuyFragment(),
    KoinComponent {

    companion object {
        private const val EXTRA_MACHINE = "EXTRA_MACHINE"

        // region Factory Method(s)

        fun createInstance(vendingMachineSsid: String?): BCUiBluebuyFragment {
            // Data goes through arguments instead of the constructor because the system recreates
            // fragments with the no-arg constructor and only keeps the arguments.
            val fragment = BCUiBluebuyFragmentImpl()

            // set the arguments so they can later be used in onViewCreated(...)
            fragment.arguments = Bundle(1).also {
                it.putString(EXTRA_MACHINE, vendingMachineSsid)
            }

            return fragment
        }

        // endregion
        private fun applyProgressVisibility(fragment: BCUiBluebuyFragmentImpl, visible: Boolean) {
            // The two containers swap visibility. INVISIBLE keeps layout space, so showing or
            // hiding the loader does not move the content.
            fragment.binding.fragmentContainer.visibility = (if (visible) View.INVISIBLE else View.VISIBLE)
            fragment.binding.loadingContainer.visibility = (if (visible) View.VISIBLE else View.INVISIBLE)
        }

    }

    // Always plants the debug tree
    init {
        // This runs on every instantiation, recreation included, so one more debug tree is planted
        // each time.
        Timber.plant(TimberDebugTree())
    }

    // region View Binding

    private var binding by viewLifecycleLazy { BcuiFragmentBluebuyBinding.inflate(layoutInflater, null, false) }

    // endregion

    // Holds all RxJava disposables
    private lateinit var disposables: CompositeDisposable
    private val viewDisposables = CompositeDisposable()

    // region DI & ViewModel Setup

    private val viewModel: BCUiBluebuyViewModel by stateViewModel()

    private val navigationService: NavigationService by inject {
        parametersOf(this)
    }

    private val messageService: MessageService by inject {
        parametersOf(this)
    }

    private val permissionService: PermissionService by inject {
        parametersOf(this)
    }

    private val providerRepository: ProviderRepository by inject()

    private val statusBarColorManager: StatusBarColorManager by inject {
        parametersOf(this)
    }

    // endregion

    // region Setup

    override fun onCreate(savedInstanceState: Bundle?) {
        // initializing Dependency Injection components
        InjectionModules.init(requireContext())

        // The injection modules must be set up before super.onCreate, which may restore child
        // fragments and view models that resolve dependencies.
        super.onCreate(savedInstanceState)

        // setting the sdk's theme
        activity?.setTheme(R.style.BCUi_Theme)

        // initializing the dispose bag
        disposables = CompositeDisposable()

        // starting the status bar manager
        lifecycle.addObserver(statusBarColorManager)

        // initializing the navigation service
        navigationService.subscribeViewRequest(viewModel.navigationRequest)

        // initializing the message service
        messageService.subscribeMessageRequests(viewModel.messageRequest)

        // initializing the permission service
        permissionService.subscribePermissionRequest(viewModel.permissionRequest)

        // adding all services as disposables so that they will be disposed in onDestroy()
        disposables.addAll(navigationService, messageService, permissionService)
    }

    /**
     * This binding is kept for the current view. Callers like applyProgressVisibility read it
     * through the view-lifecycle delegate.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BcuiFragmentBluebuyBinding.inflate(inflater, container, false)

        // The indicator style contrasts with the theme: light in dark mode and dark otherwise.
        val theme =
            if (context?.isDarkMode() == true) BCUiLoadingIndicatorStyle.LIGHT
            else BCUiLoadingIndicatorStyle.DARK

        // A loading view provider is required. Without one, creating the view throws. An indicator
        // fragment that has already been added is not replaced again.
        providerRepository.loadingViewProvider?.run {
            getLoadingView(theme)
        }?.also { loadingIndicatorFragment ->
            if (!loadingIndicatorFragment.isAdded) {
                childFragmentManager.commit(allowStateLoss = true) {
                    replace(
                        R.id.loadingContainer,
                        loadingIndicatorFragment
                    )
                }
            }
        }
            ?: throw Exception("Loading view provider provider not set!")

        // This subscription goes into the view bag and is cleared in onDestroyView.
        viewDisposables.add(
            viewModel.showProgress.subscribeMain {
                applyProgressVisibility(fragment = this, visible = it)
            }
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initializing the fragment's specific configuration
        arguments?.run {
            // A missing SSID, whether never passed or passed as null, reaches initialize as null.
            // A view model that outlives the view is initialized only once.
            if (!viewModel.initialized) {
                viewModel.initialized = true
                viewModel.initialize(getString(EXTRA_MACHINE))
            }
        }
    }

    // endregion

    // region Teardown

    override fun onDestroyView() {
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // disposing all components
        disposables.dispose()

        // Disposing before super.onDestroy stops the services from delivering requests to a
        // fragment that is being torn down.
        super.onDestroy()
    }

    // endregion

}
