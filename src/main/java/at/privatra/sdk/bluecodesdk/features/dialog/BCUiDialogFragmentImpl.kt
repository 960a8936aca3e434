/*
 * Shows a dialog built from a BCUiDialogModel. createInstance stores the model in the fragment
 * arguments under EXTRA_MODEL. onViewCreated reads it back, assigns it to the view model, and then
 * fills the icon, title, message and one button per action from the view model's getters. The view
 * model must receive the model before any getter is called, because its dialogModel is lateinit.
 */
package at.privatra.sdk.bluecodesdk.features.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentDialogBinding
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.bluecodesdk.presentation.extensions.dpToPx
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.bluecodesdk.presentation.views.Button

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class BCUiDialogFragmentImpl : BCUiDialogFragment(), KoinComponent {

    companion object {
        private const val EXTRA_MODEL = "EXTRA_MODEL"

        /**
         * Keeping the model in arguments lets the framework restore it when the fragment is
         * recreated.
         */
        fun createInstance(dialogModel: BCUiDialogModel): BCUiDialogFragment = BCUiDialogFragmentImpl().apply {
            arguments =
                    Bundle(1).apply {
                        putParcelable(EXTRA_MODEL, dialogModel)
                    }
        }
    }

    private val viewModel: BCUiDialogViewModel by viewModel()

    private val navigationService: NavigationService by inject { parametersOf(this) }

    private var binding by viewLifecycleLazy {
        BcuiFragmentDialogBinding.inflate(layoutInflater, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs in onCreate, before onCreateView inflates the layout.
        activity?.setTheme(R.style.BCUi_Theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Replaces the lazily built binding with one inflated against the real container.
        binding = BcuiFragmentDialogBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments, dialogModel stays unset and the first getter below throws
        // UninitializedPropertyAccessException.
        arguments?.let {
            viewModel.dialogModel =
                    it.getParcelable<BCUiDialogModel>(EXTRA_MODEL) ?: throw Exception("Dialog model no set!")
        }

        binding.icon.setImageDrawable(viewModel.getIcon())
        if (viewModel.getLimitIconSize()) {
            // Caps only the height, at 72 dp converted to pixels.
            binding.icon.maxHeight = requireContext().dpToPx(72)
        }
        binding.title.text = viewModel.getTitle()
        binding.message.text = viewModel.getMessage()

        // Buttons are added in list order; a null or empty action list adds none.
        viewModel.getButtons().forEach {
            binding.buttonContainer.addView(Button.createInstance(requireContext(), it))
        }
    }
}
