/*
 * Shows a PIN screen. The fragment reads three boolean flags from its arguments, passes them to a
 * state-saving view model, and copies the view model's streams onto a PIN view. The navigation,
 * message, progress and status bar color services are injected with the fragment as a parameter,
 * and they live from onCreate to onDestroy. The subscriptions to view streams live only from
 * onViewCreated to onDestroyView. The view model is initialized in bindViewModel before any of its
 * streams are subscribed.
 */
package at.privatra.sdk.ui.features.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.databinding.BcuiFragmentPinBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.presentation.viewservices.statusbar.StatusBarColorManager
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class BCUiPinFragmentImpl : BCUiPinFragment(), KoinComponent {

    companion object {
        private const val EXTRA_CHANGE_PIN = "EXTRA_CHANGE_PIN"
        private const val EXTRA_USE_BIOMETRICS = "EXTRA_USE_BIOMETRICS"
        private const val EXTRA_SHOW_PIN_INFO_BUTTON = "EXTRA_SHOW_PIN_INFO_BUTTON"

        /**
         * Stores the flags in the fragment arguments so that they survive recreation and can be
         * read back in bindViewModel. useBiometrics defaults to false.
         */
        fun createInstance(
            changePin: Boolean,
            useBiometrics: Boolean = false,
            showPinInfoButton: Boolean,
        ): BCUiPinFragment {
            return BCUiPinFragmentImpl().apply {
                arguments = Bundle(1).apply {
                    putBoolean(EXTRA_CHANGE_PIN, changePin)
                    putBoolean(EXTRA_USE_BIOMETRICS, useBiometrics)
                    putBoolean(EXTRA_SHOW_PIN_INFO_BUTTON, showPinInfoButton)
                }
            }
        }
    }

    /**
     * The delegate is tied to the view lifecycle. onCreateView assigns a binding inflated against
     * the real container, and the view methods below read that binding.
     */
    private var binding by viewLifecycleLazy { BcuiFragmentPinBinding.inflate(layoutInflater, null, false) }
    private val viewModel by stateViewModel<BCUiPinViewModel>()

    private val navigationService by inject<NavigationService> { parametersOf(this) }
    private val messageService by inject<MessageService> { parametersOf(this) }
    private val progressService by inject<ProgressService> { parametersOf(this) }
    private val statusBarColorManager by inject<StatusBarColorManager> { parametersOf(this) }

    private lateinit var disposables: CompositeDisposable
    /**
     * Created once and only cleared, never disposed, so it can accept new subscriptions each time
     * the view is recreated.
     */
    private val viewDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, and before any of the lazy viewModel or inject lookups below
        // are first used.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        // Navigation and message services start listening to the view model's request streams here
        // and are disposed in onDestroy, so they span the whole fragment lifetime, not only the
        // view's.
        disposables = CompositeDisposable().apply {
            // init services
            navigationService.subscribeViewRequest(viewModel.navigationRequest)
            messageService.subscribeMessageRequests(viewModel.messageRequest)
            // Passed to the view model as a property, unlike the navigation and message services,
            // which subscribe to its streams.
            viewModel.progressService = progressService

            // Adding both services to the container lets onDestroy dispose them with a single
            // call.
            addAll(
                navigationService,
                messageService
            )
        }
        // Registered as an observer so it reacts to this fragment's lifecycle changes.
        lifecycle.addObserver(statusBarColorManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BcuiFragmentPinBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // Disposes the service subscriptions.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // clear() is used rather than dispose() so the container stays usable. After dispose(),
        // any later add would dispose the new subscription immediately.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel()
    }

    private fun bindViewModel() {
        // If there are no arguments, initialize is skipped. A missing key reads as false.
        arguments?.let {
            viewModel.initialize(
                changePin = it.getBoolean(EXTRA_CHANGE_PIN),
                useBiometrics = it.getBoolean(EXTRA_USE_BIOMETRICS),
                showPinInfoButton = it.getBoolean(EXTRA_SHOW_PIN_INFO_BUTTON),
                activity = requireActivity(),
            )
        }
        with(binding) {
            // Set once from the current value rather than observed as a stream.
            environmentHint.setBooleanVisibility(viewModel.environmentHintVisible)

            // These subscriptions go into the view container and are cleared in onDestroyView.
            viewDisposables.add(viewModel.pinViewModel.subscribeMain { pinViewModel ->
                applyPinViewModel(pinViewModel)
            })

            viewDisposables.add(viewModel.visibility.subscribeMain { visible ->
                applyPinVisibility(visible)
            })

            viewDisposables.add(viewModel.settingsVisible.subscribeMain {
                applySettingsVisibility(it)
            })
        }
    }

    private fun applySettingsVisibility(visible: Boolean) {
        // Looks up the button inside the PIN view. If the button is absent, the call does nothing.
        binding.pinView.findViewById<ImageView>(R.id.settingsButton)?.setBooleanVisibility(visible)
    }

    private fun applyPinViewModel(pinViewModel: PinViewModel) {
        binding.pinView.viewModel = pinViewModel
    }

    private fun applyPinVisibility(visible: Boolean) {
        binding.pinView.setBooleanVisibility(visible)
    }

}
