/*
 * Fragment that inflates the web view once and wires it to a Koin-provided view model. It replays
 * the latest load request once the view exists. loadUI records every request in pendingLoad and
 * forwards it only when a binding exists, so a call made before onCreateView is applied later.
 * View model events reach the page through a coroutine collector, and page events return through
 * the view model's callback.
 */
package at.privatra.sdk.bluecodesdk.features.webview.rust

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentRustWebviewBinding
import at.privatra.sdk.bluecodesdk.features.webview.common.loadUI
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.rust.models.WebViewResourceType
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class RustWebViewFragmentImpl : RustWebViewFragment(), KoinComponent {

    companion object {
        private const val EXTRA_MAIN_VIEW = "EXTRA_MAIN_VIEW"

        /**
         * The flag travels in the arguments bundle, so it survives the framework recreating the
         * fragment.
         */
        fun createInstance(isMainView: Boolean): RustWebViewFragment =
            RustWebViewFragmentImpl().apply {
                val args = Bundle(1)
                args.putBoolean(EXTRA_MAIN_VIEW, isMainView)
                arguments = args
            }
    }

    private val viewModel: RustWebViewViewModel by viewModel()
    private var binding: BcuiFragmentRustWebviewBinding? = null

    // Remembers the last requested resource so it can be loaded once the view exists
    private var pendingLoad: PendingLoad? = null
    private class PendingLoad(
        val resource: WebViewResourceType,
        val backgroundColor: Int?,
        val params: String?
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        /**
         * The binding is kept across view recreations and cleared only in onDestroy. A later
         * onCreateView returns the same root without initialising or collecting again.
         */
        if (binding == null) {
            binding =
                BcuiFragmentRustWebviewBinding.inflate(inflater, container, false)

            val isMainView = arguments?.getBoolean(EXTRA_MAIN_VIEW, false)
            // With no arguments isMainView is null, and initialize is skipped.
            isMainView?.apply {
                viewModel.initialize(this)
            }

            binding!!.apply {
                webView.callback = viewModel.webViewCallback
            }
            // The collector is tied to the fragment's lifecycle, not the view's, so it runs until
            // the fragment is destroyed.
            lifecycleScope.launch {
                viewModel.onWebViewEvent.collect {
                    binding!!.webView.notifyWebView(payload = it)
                }
            }

            // Replays a load that was requested before the view existed; loadUI stores it again,
            // which changes nothing.
            pendingLoad?.let {
                loadUI(it.resource, it.backgroundColor, it.params)
            }
        }
        return binding!!.root
    }

    override fun navigateBack(): Boolean {
        // Requires the view to exist, because binding is null before onCreateView and after
        // onDestroy.
        return binding!!.webView.navigateBack()
    }

    override fun loadUI(
        resource: WebViewResourceType,
        backgroundColor: Int?,
        params: String?
    ) {
        // Stored before the attempt, so the latest request can be replayed by onCreateView even
        // when no view exists yet.
        pendingLoad = PendingLoad(resource, backgroundColor, params)
        try {
            binding?.webView?.also {
                it.loadUI(
                    resource,
                    backgroundColor,
                    params,
                    viewModel.isVasFullscreenEnabled,
                    viewModel.hasOfflineCards,
                    viewModel.hasSuggestionsEnabled,
                )
            }
        } catch (e: Exception) {
            e.toString()
        }
    }

    override fun notifyWebView(payload: String) {
        binding!!.webView.notifyWebView(payload)
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }
}
