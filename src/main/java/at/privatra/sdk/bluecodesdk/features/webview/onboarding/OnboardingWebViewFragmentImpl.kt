/*
 * Shows the onboarding web page in a fragment and connects it to its view model. onCreate starts
 * passing the view model's navigation requests to the navigation service. onViewCreated gives the
 * web view its user agent and callback, and sends prefill payloads into the page. load keeps the
 * URL and parameters in fields, so onViewCreated can load them again whenever a view is created.
 */
package at.privatra.sdk.bluecodesdk.features.webview.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentOnboardingWebviewBinding
import at.privatra.sdk.bluecodesdk.features.webview.common.loadUrl
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationService
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class OnboardingWebViewFragmentImpl : OnboardingWebViewFragment(), KoinComponent {

    private val viewModel: OnboardingWebViewViewModel by viewModel()
    private val navigationService: NavigationService by inject { parametersOf(this) }
    private lateinit var binding: BcuiFragmentOnboardingWebviewBinding
    private var url: String? = null
    private var params: Map<String, String>? = null

    /**
     * The URL and parameters are stored before the web view is touched. If the binding has not
     * been inflated yet, reading it throws. The catch block swallows that error, and onViewCreated
     * later loads the stored values.
     */
    override fun load(url: String, paramsList: Map<String, String>?) {
        this.url = url
        this.params = paramsList
        try {
            binding.webView.loadUrl(url, context, null, paramsList)
        } catch (e: Exception) {
            /* no-op */
        }
    }

    override fun navigateBack(): Boolean {
        return binding.webView.navigateBack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Launched on lifecycleScope, so this subscription is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            // forwards the view model's navigation requests to the navigation service
            navigationService.subscribeNavigation(viewModel.navRequest)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentOnboardingWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The user agent and callback are set before the stored URL is loaded again at the end of
        // this method. That way, the replayed load already uses them.
        binding.webView.setUserAgent(viewModel.userAgent)
        binding.webView.callback = viewModel.webViewCallback
        viewLifecycleOwner.lifecycleScope.launch {
            // Null values are skipped, so only real prefill payloads reach the page; collection
            // stops with the view's lifecycle.
            viewModel.sendEncryptedOnboardingPrefillData.filterNotNull().collect {
                binding.webView.sendEncryptedOnboardingPrefillData(it)
            }
        }
        // Loads the last URL again with the same parameters. This happens when load ran before the
        // view existed or when the view is recreated. It does nothing if load was never called.
        url?.let { load(url = it, paramsList = params) }
    }

    companion object {
        /**
         * Callers get the abstract fragment type, so the implementation class stays internal.
         */
        fun createInstance(): OnboardingWebViewFragment {
            return OnboardingWebViewFragmentImpl()
        }
    }
}
