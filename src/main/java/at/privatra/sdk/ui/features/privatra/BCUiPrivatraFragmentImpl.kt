/*
 * Hosts the Privatra screen by connecting a state view model to injected navigation, message,
 * progress, permission and status bar services. The factory stores the optional menu items in the
 * arguments bundle. onCreate sets up injection, theme and the status bar fallback color,
 * subscribes each service to the matching view model request stream and collects the services in a
 * composite disposable. onViewCreated registers the activity as context provider, passes the menu
 * items to the view model and shows the first view, and onDestroy disposes the subscriptions.
 */
package at.privatra.sdk.ui.features.privatra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.token.BCCardMenuSectionItem
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUiSdk
import at.privatra.sdk.ui.features.provider.BCUiContextProviderImpl
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.presentation.viewservices.statusbar.StatusBarColorManager
import at.privatra.sdk.bluecodesdk.utils.timber.TimberDebugTree
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import timber.log.Timber

/**
 * The `BCUiPrivatraFragmentImpl` provides the implementation of [BCUiPrivatraFragment] public API.
 * Do not instantiate this class directly, use the Factory method [createInstance] instead.
 */
internal class BCUiPrivatraFragmentImpl: BCUiPrivatraFragment(), KoinComponent {

    companion object {
        private const val EXTRA_MENU_ITEMS: String = "EXTRA_MENU_ITEMS"

        /**
         * With a null list no arguments are set, so onViewCreated skips initialize; an empty list
         * still creates a one-entry bundle, and initialize then receives an empty list.
         */
        fun createInstance(additionalSettingItems: List<BCCardMenuSectionItem>? = null): BCUiPrivatraFragment {
            return BCUiPrivatraFragmentImpl().also {
                if (additionalSettingItems != null) {
                    val args = Bundle(1)
                    // putParcelableArrayList takes an ArrayList, so the items are copied into one.
                    args.putParcelableArrayList(EXTRA_MENU_ITEMS, ArrayList(additionalSettingItems.toMutableList()))
                    it.arguments = args
                }
            }
        }
    }

    private val viewModel: Lazy<BCUiPrivatraViewModel> = stateViewModel<BCUiPrivatraViewModel>()
    /**
     * Each service is resolved on the first access to value, with this fragment passed as the
     * injection parameter; the synchronized lazy keeps one instance per fragment.
     */
    private val navigationService: Lazy<NavigationService> = inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) {parametersOf(this)}
    private val messageService: Lazy<MessageService> = inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) {parametersOf(this)}
    private val progressService: Lazy<ProgressService> = inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) {parametersOf(this)}
    private val permissionService: Lazy<PermissionService> = inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) {parametersOf(this)}
    private val statusBarColorManager: Lazy<StatusBarColorManager> = inject(mode = LazyThreadSafetyMode.SYNCHRONIZED) {parametersOf(this)}

    /**
     * Assigned in onCreate and used in onDestroy, so onDestroy relies on onCreate having
     * completed.
     */
    private lateinit var disposables: CompositeDisposable

    init {
        // Runs at construction, so logging is set up before any lifecycle callback.
        Timber.plant(TimberDebugTree())
    }

    /*********************************************
     * Public API Functions
     *********************************************/

    override fun onBackPressed(): Boolean {
        // Always returns true, so the back event never moves up the view hierarchy; the navigation
        // service decides what going back does.
        navigationService.value.executeNavigationRequest(BackNavigationRequest())
        return true
    }

    /*********************************************
     * Fragment Lifecycle Functions
     *********************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        // Initialize the dependency injection
        InjectionModules.init(requireContext())

        // Called after InjectionModules.init so the modules are in place for anything the
        // superclass call resolves.
        super.onCreate(savedInstanceState)

        // Set the BCUi theme
        activity?.setTheme(R.style.BCUi_Theme)

        // Set a 'rollback' value for the status bar color
        if (StatusBarColorManager.rollbackColor == null) {
            // The fallback color is static and set only while null, so the first fragment captures
            // the activity's color and later instances keep that value.
            StatusBarColorManager.rollbackColor = activity?.window?.statusBarColor
        }

        // Initialize the disposables
        this.disposables = CompositeDisposable()

        // Subscribe to lifecycle so the status bar color can change
        this.lifecycle.addObserver(statusBarColorManager.value)

        // Initialize the services and connect everything
        this.navigationService.value.subscribeViewRequest(viewModel.value.navigationRequest)
        this.messageService.value.subscribeMessageRequests(viewModel.value.messageRequest)
        this.permissionService.value.subscribePermissionRequest(viewModel.value.permissionRequest)
        // Progress is handed over as a service object instead of being subscribed from a request
        // stream.
        viewModel.value.progressService = progressService.value

        // Add to disposables
        this.disposables.addAll(this.navigationService.value, this.messageService.value, this.permissionService.value)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.bcui_oldui_fragment_privatra, container, false)
    }

    override fun onDestroy() {
        // Dispose services
        this.permissionService.value.dispose()

        // Clean up all subscriptions
        disposables.dispose()

        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Only hiding pauses the view model; becoming visible again triggers nothing here.
        if (hidden) { viewModel.value.onPause() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Provide the current context (Activity) as provider
        BCUiSdk.setContextProvider(BCUiContextProviderImpl(requireActivity()))

        // Configure the View models
        arguments?.let {
            @Suppress("UNCHECKED_CAST")
            val menuItems = it.getParcelableArrayList<BCCardMenuSectionItem>(EXTRA_MENU_ITEMS)
            // menuItems is null if the bundle lacks the key.
            viewModel.value.initialize(menuItems)
        }

        // Show the first Privatra view
        viewModel.value.toFirstView()
    }
}
