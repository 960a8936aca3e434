/*
 * Shows the Alipay web view. It takes the user agent from the fragment arguments and the callback
 * from a Koin-provided view model. It also hands that view model's navigation requests to a
 * navigation service. Because load can be called before the view exists, the URL, params and
 * headers are kept in fields and replayed in onViewCreated.
 */
package at.privatra.sdk.bluecodesdk.features.webview.alipay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentAlipayWebviewBinding
import at.privatra.sdk.bluecodesdk.features.webview.common.loadUrl
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation.NavigationService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class AlipayWebViewFragmentImpl : AlipayWebViewFragment(), KoinComponent {

    private lateinit var binding: BcuiFragmentAlipayWebviewBinding

    private var url: String? = null
    private var params: String? = null
    private var headers: Map<String, String>? = null

    private val viewModel: AlipayWebViewViewModel by viewModel()
    /**
     * The fragment itself is passed as the injection parameter for the navigation service.
     */
    private val navigationService: NavigationService by inject { parametersOf(this) }

    /**
     * The fields are written first, so the replay from onViewCreated and any later view recreation
     * reuse the latest URL, params and headers.
     */
    override fun load(url: String, params: String?, headers: Map<String, String>?) {
        this.url = url
        this.params = params
        this.headers = headers
        try {
            binding.webView.loadUrl(url, context, params = params, headers = headers)
        } catch (_: Exception) {
            // binding may not exist yet; the url is loaded again in onViewCreated
        }
    }

    /**
     * Requires the view to have been created, because binding is read without a guard.
     */
    override fun navigateBack(): Boolean {
        return binding.webView.navigateBack()
    }

    companion object {
        private const val EXTRA_USER_AGENT = "EXTRA_USER_AGENT"

        /**
         * A null user agent is stored as null, so onViewCreated skips setUserAgent.
         */
        fun createInstance(
            userAgent: String?
        ): AlipayWebViewFragment = AlipayWebViewFragmentImpl().apply {
            this.arguments = Bundle(1).apply {
                putString(EXTRA_USER_AGENT, userAgent)
            }
        }

        private fun bindData(bundle: Bundle, viewModel: AlipayWebViewViewModel) {
            viewModel.userAgent = bundle.getString(EXTRA_USER_AGENT)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The subscription is started before super.onCreate and runs in the fragment's lifecycle
        // scope on the main thread.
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
        binding = BcuiFragmentAlipayWebviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Order matters here. Arguments are copied into the view model before its userAgent is read.
     * The callback is attached before any pending URL is loaded, so events from the first page
     * reach it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { bindData(it, viewModel) }
        viewModel.userAgent?.let {
            binding.webView.setUserAgent(it)
        }
        binding.webView.callback = viewModel.webViewCallback
        url?.let { load(it, params, headers) }
    }
}
