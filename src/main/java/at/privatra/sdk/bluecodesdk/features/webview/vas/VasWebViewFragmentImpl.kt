/*
 * Hosts the VAS web view and keeps it in step with the view model and the UI state repository,
 * pushing each emitted value into the page through the web view's send calls. createInstance
 * stores an overlay options string and an opened-from-main-VAS flag in the arguments; the flag
 * becomes the view model's parameter and the options reach it through bindData. pendingUrl holds
 * the last requested URL, so it can be loaded again after the view is recreated or once an offline
 * error clears. The view model's navigation bar visibility is copied into a local state flow,
 * which is exposed as isNavigationBarVisible.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.business.token.WebRepository
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentVasWebviewBinding
import at.privatra.sdk.bluecodesdk.features.webview.common.loadUI
import at.privatra.sdk.bluecodesdk.features.webview.common.loadUrl
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class VasWebViewFragmentImpl : VasWebViewFragment(), KoinComponent {

    companion object {

        /**
         * Runs on each onViewCreated; the view model gets null when the options key is absent.
         */
        private fun bindData(bundle: Bundle, viewModel: VasWebViewViewModel) {
            viewModel.overlayWebViewOptions = bundle.getString("EXTRA_OVERLAY_WEB_VIEW_OPTIONS")
        }

        /**
         * The keys written here must match those read by bindData and by the view model parameter
         * below.
         */
        fun createInstance(overlayWebViewOptions: String?, openedFromMainVas: Boolean): VasWebViewFragment {
            return VasWebViewFragmentImpl().apply {
                arguments = Bundle(2).apply {
                    putString("EXTRA_OVERLAY_WEB_VIEW_OPTIONS", overlayWebViewOptions)
                    putBoolean("EXTRA_OPENED_FROM_MAIN_VAS", openedFromMainVas)
                }
            }
        }
    }

    /**
     * Assigned in onCreateView and replaced each time the view is recreated, so only code running
     * after that may touch the web view.
     */
    private lateinit var binding: BcuiFragmentVasWebviewBinding

    /**
     * With no arguments the view model receives false as its opened-from-main-VAS flag.
     */
    private val viewModel: VasWebViewViewModel by viewModel {
        parametersOf(
            arguments?.getBoolean("EXTRA_OPENED_FROM_MAIN_VAS") ?: false
        )
    }

    private val webRepository: WebRepository by inject()
    private val uiStateRepository: UiStateRepository by inject()
    private val navigationService: NavigationService by inject { parametersOf(this) }

    private var pendingUrl: String? = null
    /**
     * Starts true, so collectors of isNavigationBarVisible see the bar as visible until the view
     * model's flow emits.
     */
    private val navigationBarVisibleState = MutableStateFlow(true)

    private val navigationBarVisibleFlow: Flow<Boolean> = navigationBarVisibleState

    override val isNavigationBarVisible: Flow<Boolean> = navigationBarVisibleFlow

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs in the fragment's lifecycle scope, so the subscription outlives view recreation and
        // is tied to the fragment's lifetime rather than the view model's.
        lifecycleScope.launch(Dispatchers.Main) {
            navigationService.subscribeNavigation(viewModel.navRequest)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentVasWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpObservers()
    }

    private fun setUpObservers() {
        // Uses the view's lifecycle rather than the fragment's, so these collectors stop when the
        // view is destroyed and are started again for the new binding.
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        arguments?.let {
            bindData(it, viewModel)
        }

        lifecycleScope.launch { viewModel.isNavigationBarVisible.collect { navigationBarVisibleState.value = it } }

        binding.webView.setUserAgent(viewModel.userAgent)
        binding.webView.callback = viewModel.webViewCallback

        lifecycleScope.launch { viewModel.location.collect { binding.webView.setLocation(it) } }

        // After a page load, location is requested first and then the view model is told that the
        // main VAS has loaded.
        binding.webView.onPageLoaded = {
            viewModel.requestLocationForMainVas()
            viewModel.mainVasDidLoad()
        }

        lifecycleScope.launch { uiStateRepository.canPayVas.collect { binding.webView.sendCanPay(it) } }
        lifecycleScope.launch { uiStateRepository.vasSDKLockedTrigger.collect { binding.webView.sendSdkLocked() } }
        lifecycleScope.launch { uiStateRepository.vasDeepLinkTrigger.collect { binding.webView.sendVasDeepLink(it) } }
        lifecycleScope.launch {
            uiStateRepository.vasMerchantTrigger.collect {
                binding.webView.sendVasMerchant(it)
                // Forward the next contract info that follows the merchant
                uiStateRepository.vasUpdateContractInfoTrigger.firstOrNull()?.let {
                    binding.webView.sendContractInfo(it)
                }
            }
        }
        lifecycleScope.launch { uiStateRepository.vasUpdateContractInfoTrigger.collect { binding.webView.sendContractInfo(it) } }
        lifecycleScope.launch { uiStateRepository.vasUpdateVasHostConfigTrigger.collect { binding.webView.sendVasHostConfig(it) } }

        viewModel.overlayWebViewOptions?.let {
            binding.webView.setOverlayWebViewOptions(it)
        }

        // pendingUrl lives on the fragment, so a URL requested before this view existed, or by an
        // earlier view, is loaded into the new web view.
        pendingUrl?.let { load(it) }

        lifecycleScope.launch {
            webRepository.getCurrentCardId().collect { setCurrentCardId(it) }
        }

        lifecycleScope.launch {
            viewModel.webViewOfflineError.collect {
                // Offline changes are ignored while the VAS is not mounted. true shows the
                // disconnected page, false reloads the last URL, and nothing happens if no URL has
                // been requested yet.
                if (uiStateRepository.vasMounted.value) {
                    if (it) {
                        showConnectionError()
                    } else {
                        pendingUrl?.let { load(it) }
                    }
                }
            }
        }

        lifecycleScope.launch { viewModel.sendTrackingEvent.collect { binding.webView.sendTrackingEvent(it) } }
        lifecycleScope.launch { viewModel.sendIsFullscreen.collect { binding.webView.sendIsFullscreen(it) } }
        lifecycleScope.launch { viewModel.sendVasAssertionResult.collect { binding.webView.sendVasAssertionResult(it) } }

        binding.webView.setHasSuggestionsEnabled(viewModel.hasSuggestionsEnabled)
    }

    override fun load(url: String, params: String?) {
        // Stored before the load is attempted, so a URL whose load throws is still replayed by the
        // view setup or by the offline recovery.
        pendingUrl = url
        try {
            // The suggestions setting is applied again here only until the web view reports its
            // first page loaded.
            if (!binding.webView.isInitialPageLoaded) {
                binding.webView.setHasSuggestionsEnabled(viewModel.hasSuggestionsEnabled)
            }
            // Marks the content as remote; showConnectionError sets this flag to true for its
            // local page.
            binding.webView.loadLocal = false
            binding.webView.loadUrl(url, context, params)
        } catch (e: Exception) {
        }
    }

    override fun navigateBack(): Boolean {
        // Returns the web view's own result, telling the caller whether the back step was handled
        // inside the page.
        return binding.webView.navigateBack()
    }

    override fun setCurrentCardId(cardId: String?) {
        try {
            binding.webView.setCurrentCardId(cardId)
        } catch (e: Exception) {
        }
    }

    override fun showConnectionError() {
        try {
            binding.webView.loadLocal = true
            // The disconnected page is built locally from the view model's fullscreen,
            // offline-cards and suggestions settings, and is replaced by the next successful load.
            binding.webView.loadUI(WebViewResourceType.DISCONNECTED, null, null,
                viewModel.isVasFullscreenEnabled(),
                viewModel.hasOfflineCards, viewModel.hasSuggestionsEnabled)
        } catch (e: Exception) {
        }
    }

    override fun unload() {
        binding.webView.unload()
    }
}
