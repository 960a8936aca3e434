/*
 * Builds the main screen: a child web view fragment fills the main container, and a bottom sheet
 * card holds a second web view whose height follows the sheet's drag position. onCreate subscribes
 * the navigation service to the view model's navigation requests before any view exists.
 * onViewCreated then installs the main web view and any custom header and footer fragments from
 * the provider repository. It also launches one coroutine per observer class, each given this
 * fragment, and wires the sheet callback that reports a fullscreen flag to the view model and
 * resizes the sheet's web view.
 */
package at.privatra.sdk.bluecodesdk.features.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentPrivatraBinding
import at.privatra.sdk.bluecodesdk.features.webview.rust.RustWebViewFragment
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.extensions.removeCornerAnimation
import at.privatra.sdk.bluecodesdk.presentation.extensions.toVisibility
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationHandler
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.bluecodesdk.rust.eventhandler.LayoutHandler
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

internal class MainFragment : NavigationHandler(), KoinComponent {

    companion object {
        fun createInstance() = MainFragment()
    }

    val viewModel: MainViewModel by viewModel()

    /**
     * Resolved lazily with this fragment as the injection parameter; the first access happens in
     * onCreate.
     */
    private val navigationService: NavigationService by inject { createParameters() }

    lateinit var binding: BcuiFragmentPrivatraBinding

    /**
     * Null until onViewCreated sets it, so onDestroy and the height helpers use safe calls and do
     * nothing before then.
     */
    var bottomSheetBehavior: BottomSheetBehavior<MaterialCardView>? = null

    private val providerRepository: ProviderRepository by inject()

    private fun createParameters(): ParametersHolder =
        parametersOf(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in the fragment's lifecycleScope, so the subscription is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch {
            navigationService.subscribeNavigation(viewModel.navRequest)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BcuiFragmentPrivatraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // When bottomSheetBehavior is null the call is skipped and its argument is not evaluated,
        // so the lateinit binding is only read after onViewCreated has run.
        bottomSheetBehavior?.removeCornerAnimation(binding.vasContainer)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rustWebViewFragment = RustWebViewFragment.createInstance(isMainView = true)
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, rustWebViewFragment)
            .commitAllowingStateLoss()

        // loadUI is called on the new instance straight after the commit. The color is null if
        // this fragment has no context.
        rustWebViewFragment.loadUI(
            resource = viewModel.resource,
            backgroundColor = context?.getColor(R.color.privatra_view_background)
        )
        bottomSheetBehavior = BottomSheetBehavior.from(binding.vasContainer).apply {
            // The sheet cannot be dragged to hidden, so its slide offset stays between collapsed
            // (0) and expanded (1).
            isHideable = false
        }

        // Each observer gets its own coroutine, so a suspended or failed collection in one does
        // not hold up the others.
        lifecycleScope.launch { VasUrlObserver(this@MainFragment).observe() }
        lifecycleScope.launch { VasConnectionErrorObserver(this@MainFragment).observe() }
        lifecycleScope.launch { VasVisibilityObserver(this@MainFragment).observe() }
        lifecycleScope.launch { VasTopMarginObserver(this@MainFragment).observe() }
        lifecycleScope.launch { VasFullscreenObserver(this@MainFragment).observe() }
        lifecycleScope.launch { DragHandleHeightObserver(this@MainFragment).observe() }
        lifecycleScope.launch { SetVasFullscreenObserver(this@MainFragment).observe() }

        bottomSheetBehavior?.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Only STATE_EXPANDED counts as fullscreen; dragging and settling report
                    // false.
                    viewModel.isVasFullscreen(newState == BottomSheetBehavior.STATE_EXPANDED)
                    updateVasHeightByState()
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    updateVasHeight(slideOffset)
                }
            }
        )

        // CustomHeader
        providerRepository.customLayoutProvider?.customHeader?.let { customHeader ->
            childFragmentManager
                .beginTransaction()
                .replace(R.id.headerContainer, customHeader)
                .commitAllowingStateLoss()
            LayoutHandler.observeHeaderViewHeight(customHeader)
        }
        lifecycleScope.launch { HeaderVisibilityObserver(this@MainFragment).observe() }

        // CustomFooter
        providerRepository.customLayoutProvider?.customFooter?.let { customFooter ->
            childFragmentManager
                .beginTransaction()
                .replace(R.id.footerContainer, customFooter)
                .commitAllowingStateLoss()
        }
        lifecycleScope.launch {
            viewModel.footerVisible.collect {
                binding.footerContainer.visibility = it.toVisibility()
            }
        }
        lifecycleScope.launch { FooterTopMarginObserver(this@MainFragment).observe() }
    }

    /**
     * Interpolates between peek height and full view height. For example, with peek 200, view 1000
     * and ratio 0.5, the result is 200 + 800 * 0.5 = 600 px. If any input is null, the current
     * height is kept. toInt truncates fractions.
     */
    private fun updateVasHeight(ratio: Float?) {
        val viewHeight = view?.height
        val peekHeight = bottomSheetBehavior?.peekHeight

        if (viewHeight != null && peekHeight != null && ratio != null) {
            val height =
                (peekHeight + (viewHeight - peekHeight) * ratio)
            binding.vasWebView.apply {
                // Reassigning layoutParams, not just mutating them, makes the view request a new
                // layout.
                layoutParams = layoutParams.apply {
                    this.height = height.toInt()
                }
            }
        }
    }

    /**
     * Only settled states map to a ratio. Other states give null, leaving the height as onSlide
     * last set it.
     */
    fun updateVasHeightByState() {
        updateVasHeight(
            ratio = when (bottomSheetBehavior?.state) {
                BottomSheetBehavior.STATE_COLLAPSED -> 0f
                BottomSheetBehavior.STATE_EXPANDED -> 1f
                else -> null
            }
        )
    }
}
