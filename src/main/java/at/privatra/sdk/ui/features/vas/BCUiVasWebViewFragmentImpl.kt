/*
 * Hosts the VAS web view and connects it to a view model that supplies the user agent, the
 * callback, location updates and overlay options. createInstance stores its parameters in the
 * fragment arguments, and bindWebView passes them to the view model once the view exists. load and
 * setCurrentCardId may be called before the view is created; their values are kept and replayed in
 * bindWebView. Navigation subscriptions live from onCreate to onDestroy, and the location
 * subscription lives from onViewCreated to onDestroyView.
 */
package at.privatra.sdk.ui.features.vas

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.databinding.BcuiFragmentVasWebviewBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * A [Fragment] that shows a web view where value added services (VAS) can be displayed.
 *
 * @suppress
 */
internal class BCUiVasWebViewFragmentImpl : BCUiVasWebViewFragment(), KoinComponent {
    companion object {
        private const val EXTRA_OVERLAY_WEB_VIEW_OPTIONS = "EXTRA_OVERLAY_WEB_VIEW_OPTIONS"
        private const val EXTRA_OPENED_FROM_MAIN_VAS = "EXTRA_OPENED_FROM_MAIN_VAS"

        /**
         * Creates a new [BCUiVasWebViewFragment].
         *
         * @param overlayWebViewOptions The overlay web view options, or `null` for none.
         * @return A new [BCUiVasWebViewFragment]
         */
        fun createInstance(overlayWebViewOptions: String?, openedFromMainVas: Boolean): BCUiVasWebViewFragment {
            // The values go into the fragment arguments, which Android restores when it recreates
            // the fragment, rather than into fields that would be lost.
            return BCUiVasWebViewFragmentImpl().apply {
                arguments = Bundle(2).apply {
                    putString(EXTRA_OVERLAY_WEB_VIEW_OPTIONS, overlayWebViewOptions)
                    putBoolean(EXTRA_OPENED_FROM_MAIN_VAS, openedFromMainVas)
                }
            }
        }

        /**
         * Passes the fragment arguments on to the view model.
         */
        private fun bindData(bundle: Bundle, viewModel: BCUiVasWebViewViewModel) {
            // getBoolean falls back to false for a missing key, but createInstance always writes
            // it, so after binding openedFromMainVas is never null.
            viewModel.overlayWebViewOptions = bundle.getString(EXTRA_OVERLAY_WEB_VIEW_OPTIONS)
            viewModel.openedFromMainVas = bundle.getBoolean(EXTRA_OPENED_FROM_MAIN_VAS)
        }
    }

    private lateinit var disposables: CompositeDisposable
    private val viewDisposables = CompositeDisposable()

    /** The current view model */
    private val viewModel: Lazy<BCUiVasWebViewViewModel> = stateViewModel<BCUiVasWebViewViewModel>()

    /** The binding to this fragment's layout file */
    private var binding: BcuiFragmentVasWebviewBinding? = null

    /** The [NavigationService] */
    private val navigationService: Lazy<NavigationService> = inject { parametersOf(this) }

    /** The URL to load once the view is created. */
    private var pendingUrl: String? = null

    /** The card ID to set once the view is created. */
    private var pendingCardId: String? = null

    private fun getViewModel(): BCUiVasWebViewViewModel {
        return viewModel.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection is set up before super.onCreate and before the first read of the lazy
        // viewModel and navigationService below.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()

        // The navigation service acts on the view model's navigation requests; it is added as a
        // Disposable, so its subscription ends in onDestroy.
        navigationService.value.subscribeViewRequest(getViewModel().navigationRequest)
        disposables.addAll(
            navigationService.value
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BcuiFragmentVasWebviewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        // The disposables are created in onCreate and released only here.
        disposables.dispose()
        binding = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the same composite can take the location subscription
        // again when the view is recreated.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindWebView()
    }

    override fun navigateBack(): Boolean {
        return binding!!.webView.navigateBack()
    }

    /**
     * The URL is kept even when there is no view yet, so bindWebView loads it after creation; it
     * is never reset, so every recreated view reloads the most recent URL.
     */
    override fun load(url: String) {
        pendingUrl = url

        try {
            binding?.webView?.load(url)
        } catch (_: Exception) {
        }
    }

    /**
     * Like load, the card ID is kept for bindWebView to replay; any exception from the web view is
     * swallowed.
     */
    override fun setCurrentCardId(cardId: String) {
        pendingCardId = cardId

        try {
            binding?.webView?.setCurrentCardId(cardId)
        } catch (_: Exception) {
        }
    }

    /**
     * Runs on every onViewCreated, so a recreated view gets the user agent, callback, options and
     * pending values again.
     */
    private fun bindWebView() {
        arguments?.let {
            bindData(it, getViewModel())
        }
        binding!!.webView.setUserAgent(getViewModel().userAgent)
        binding!!.webView.callback = getViewModel().webViewCallback
        // The location relay is a BehaviorRelay, so a new view receives the last known location at
        // once on subscribing.
        viewDisposables.add(getViewModel().location.subscribeMain(::onLocationChanged))
        getViewModel().overlayWebViewOptions?.let {
            binding!!.webView.setOverlayWebViewOptions(it)
        }
        // The card ID is replayed before the URL, and both go through the public setters, which
        // store the same values again.
        pendingCardId?.let { setCurrentCardId(it) }
        pendingUrl?.let { load(it) }
    }

    private fun onLocationChanged(location: Location) {
        binding!!.webView.setLocation(location)
    }
}
