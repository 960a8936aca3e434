package at.privatra.sdk.bluecodesdk.features.scan

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.provider.getString
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentScanBinding
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class BCUiScanFragmentImpl(
    codeScannedCallback: (String) -> Unit,
) : BCUiScanFragment(codeScannedCallback), KoinComponent {
    /** For the system's recreation, which can't restore the opener's callback. */
    constructor() : this({})

    companion object {
        fun createInstance(codeScannedCallback: (String) -> Unit): BCUiScanFragment {
            return BCUiScanFragmentImpl(codeScannedCallback)
        }
    }

    /**
     * The binding is replaced in onCreateView with one inflated against the real container.
     */
    private var binding by viewLifecycleLazy { BcuiFragmentScanBinding.inflate(layoutInflater, null, false) }

    private val viewModel by viewModel<BCUiScanViewModel>()
    private val permissionService: PermissionService by inject { parametersOf(this) }
    private val providerRepository: ProviderRepository by inject()

    /**
     * Tracks torch state so the flash button toggles; reset whenever the scanner pauses.
     */
    private var flashOn = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        binding = BcuiFragmentScanBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Turns the torch off before pausing so it is not left lit while the preview is hidden.
     */
    override fun onPause() {
        super.onPause()
        // Without camera permission the preview was never started, so there is nothing to pause.
        if (viewModel.permissionsGranted) {
            // Stop the scanner and hide the view when the app is paused
            flashOn = false
            binding.flashButton.setImageResource(R.drawable.bcui_ic_flash_off)
            binding.preview.setTorchOff()
            binding.preview.pause()
            binding.preview.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        if (viewModel.permissionsGranted) {
            binding.preview.resume()
            binding.preview.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // Hands the view model the fragment-bound permission service and the caller's callback
        // before any scanning starts.
        viewModel.permissionService = permissionService
        viewModel.setCodeScannedCallback(codeScannedCallback)
        binding.info.text = providerRepository.getString { it.scanviewTitle }
        binding.flashButton.setOnClickListener(::onFlashClick)
        binding.closeButton.setOnClickListener(::onCancelClick)

        binding.preview.apply {
            // Customize behaviour
            val intent = Intent()
            // An empty prompt suppresses the scanner's overlay text; the scan type value is passed
            // through as given.
            intent.putExtra("PROMPT_MESSAGE", "")
            intent.putExtra("SCAN_TYPE", 2)
            initializeFromIntent(intent)

            // Hide the viewfinder
            viewFinder.visibility = View.INVISIBLE
        }

        // Decoding starts only once permission is already granted; it stops after the first
        // result.
        if (viewModel.permissionsGranted) {
            binding.preview.decodeSingle(viewModel.scanCallback)
        }

        // Pause and resume events from the view model repeat the lifecycle handling above.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onPause.collect {
                if (viewModel.permissionsGranted) {
                    // Stop the scanner and hide the view when the app is paused
                    flashOn = false
                    binding.flashButton.setImageResource(R.drawable.bcui_ic_flash_off)
                    binding.preview.setTorchOff()
                    binding.preview.pause()
                    binding.preview.visibility = View.INVISIBLE
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.onResume.collect {
                if (viewModel.permissionsGranted) {
                    binding.preview.resume()
                    binding.preview.visibility = View.VISIBLE
                }
            }
        }

        binding.closeButton.contentDescription =
            providerRepository.getString { it.bottomSheetCloseButtonLabel }
    }

    private fun onCancelClick(view: View) {
        viewModel.viewModelScope.launch { viewModel.cancelPressed.emit(Unit) }
    }

    /**
     * The icon follows the new torch state, and flashOn is flipped only after the torch call.
     */
    private fun onFlashClick(view: View) {
        if (flashOn) {
            binding.preview.setTorchOff()
            binding.flashButton.setImageResource(R.drawable.bcui_ic_flash_off)
        } else {
            binding.preview.setTorchOn()
            binding.flashButton.setImageResource(R.drawable.bcui_ic_flash)
        }

        flashOn = !flashOn
    }
}
