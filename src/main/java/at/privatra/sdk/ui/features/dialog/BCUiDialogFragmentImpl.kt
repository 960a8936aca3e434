/*
 * Shows a dialog screen built from a BCUiDialogModel passed as a fragment argument. createInstance
 * stores the model in the arguments bundle. onViewCreated reads the model back, hands it to
 * BCUiDialogViewModel, and fills the icon, title, message and buttons from the view model.
 * onCreate sets up injection, the theme, status bar observation and navigation, and the navigation
 * subscription is disposed in onDestroy.
 */
package at.privatra.sdk.ui.features.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentDialogBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import at.privatra.sdk.ui.presentation.views.button.Button
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.statusbar.StatusBarColorManager

import io.reactivex.disposables.CompositeDisposable

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.parameter.parametersOf

class BCUiDialogFragmentImpl : BCUiDialogFragment(), KoinComponent {
    /**
     * Bound to the view lifecycle; onCreateView replaces the lazily inflated default with a
     * binding inflated against the container.
     */
    private var binding: BcuiFragmentDialogBinding by viewLifecycleLazy {
        BcuiFragmentDialogBinding.inflate(layoutInflater, null, false)
    }
    private val viewModel: BCUiDialogViewModel by stateViewModel()
    private lateinit var disposables: CompositeDisposable

    private val statusBarColorManager: StatusBarColorManager by inject { parametersOf(this) }
    private val navigationService: NavigationService by inject { parametersOf(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before any injected or view-model delegate below is first
        // read.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()

        lifecycle.addObserver(statusBarColorManager)
        // NavigationService carries out the navigation requests emitted by the view model; adding
        // it to disposables ends that subscription in onDestroy.
        navigationService.subscribeViewRequest(viewModel.navigationRequest)

        disposables.addAll(navigationService)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BcuiFragmentDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A bundle without the model throws; if arguments is null, the model is never assigned
        // here.
        arguments?.apply {
            val dialogModel = getParcelable<BCUiDialogModel>(EXTRA_MODEL)
                ?: throw Exception("Dialog model no set!")
            viewModel.dialogModel = dialogModel
        }

        binding.icon.setImageDrawable(viewModel.icon)
        // When the model asks for it, the icon height is capped at 72 dp converted to pixels;
        // otherwise the drawable keeps its own size.
        if (viewModel.limitIconSize)
            binding.icon.maxHeight = requireContext().dpToPx(72)
        binding.title.text = viewModel.title
        binding.message.text = viewModel.message

        // One Button per model, added to the container in list order.
        viewModel.buttons.forEach { model ->
            val button = Button.createInstance(requireContext(), model)
            binding.buttonContainer.addView(button)
        }
    }

    companion object {
        private const val EXTRA_MODEL = "EXTRA_MODEL"

        /**
         * Bundle(1) is sized for the single parcelable model, and this is the bundle onViewCreated
         * reads back.
         */
        fun createInstance(dialogModel: BCUiDialogModel): BCUiDialogFragment = BCUiDialogFragmentImpl().apply {
            arguments = Bundle(1).apply {
                putParcelable(EXTRA_MODEL, dialogModel)
            }
        }
    }
}
