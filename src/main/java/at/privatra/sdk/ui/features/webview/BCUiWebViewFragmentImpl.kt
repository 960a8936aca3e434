/*
 * Hosts the web view and connects it to its view model and to the notification stream. onCreate
 * starts injection and forwards the view model's navigation requests to the navigation service.
 * onViewCreated subscribes to web view events and gives the web view the view model's user agent
 * and callback. load stores the URL so it can be replayed once the view exists. Loading and
 * progress events drive the progress bar, but only as far as isProgressBarEnabled allows.
 */
package at.privatra.sdk.ui.features.webview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentWebviewBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

internal class BCUiWebViewFragmentImpl : BCUiWebViewFragment(), KoinComponent {

    companion object {
        fun createInstance(): BCUiWebViewFragment = BCUiWebViewFragmentImpl()

        private fun BCUiWebViewFragmentImpl.handleEvent(event: BCUiWebViewEvent) {
            when (event) {
                is BCUiWebViewEventOnLoading -> {
                    // Hiding is allowed whatever the flag says, so a bar shown before the flag was
                    // turned off can still be hidden, while showing needs the flag. For example,
                    // with the flag false and isLoading true, nothing changes.
                    if (isProgressBarEnabled || !event.isLoading) {
                        binding!!.progress.setBooleanVisibility(event.isLoading)
                    }
                }
                is BCUiWebViewEventOnLoadingProgressChanged -> {
                    if (isProgressBarEnabled) {
                        binding!!.progress.progress = event.progress
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Lives from onCreate to onDestroy and holds the navigation service subscription, while
     * viewDisposables is cleared with each view.
     */
    private lateinit var disposables: CompositeDisposable
    private val viewDisposables = CompositeDisposable()

    private var binding: BcuiFragmentWebviewBinding? = null

    private var url: String? = null

    private val viewModel by stateViewModel<BCUiWebViewViewModel>()
    private val navigationService by inject<NavigationService> { parametersOf(this) }
    private val notificationRepository by inject<NotificationRepository>()

    override fun load(url: String) {
        this.url = url
        try {
            binding!!.webView.load(url)
        } catch (e: Exception) {
            // the view may not exist yet; the stored url is loaded once it is created
        }
    }

    override fun navigateBack(): Boolean {
        return binding!!.webView.navigateBack()
    }

    // region LifeCycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection is set up before super.onCreate and before the lazy viewModel and
        // navigationService are first used below.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        disposables = CompositeDisposable()
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        disposables.addAll(navigationService)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentWebviewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        disposables.dispose()
        binding = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Uses clear, not dispose, so the same container can take the new subscription when the
        // view is created again.
        viewDisposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWebView()
    }

    private fun setupWebView() {
        // This subscription is added on every view creation and cleared in onDestroyView.
        viewDisposables.add(notificationRepository.webViewEvent.subscribeMain { handleEvent(it) })
        binding!!.webView.setUserAgent(viewModel.userAgent)
        binding!!.webView.callback = viewModel.webViewCallback
        // if url is not initialized, the user of this class may load an url later
        url?.let {
            load(it)
        }
    }

    // endregion
}
