/*
 * Hosts the older payment screen and wires it to its view model. onCreate connects the navigation
 * and message services to the view model's request streams and listens for mCommerce results for
 * the fragment's whole life. onViewCreated adds header and footer once and binds visibility and
 * card id streams for the view's life only. disposables spans onCreate to onDestroy;
 * viewDisposables spans onViewCreated to onDestroyView.
 */
package at.privatra.sdk.ui.features.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentPaymentBinding
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceCancelled
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceError
import at.privatra.sdk.ui.features.card.BCUICardViewEventOnMCommerceSuccess
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.setBooleanVisibility
import at.privatra.sdk.ui.presentation.viewservices.message.MessageService
import at.privatra.sdk.ui.presentation.viewservices.navigation.CardContainerNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import at.privatra.sdk.ui.utils.rx.subscribeMain

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import timber.log.Timber

/**
 * The older main screen: custom header, card header, the screen container its navigation shows
 * the cards in, and a footer with the VAS web view or the custom footer.
 */
internal class BCUiPaymentFragmentImpl : BCUiPaymentFragment(), KoinComponent {

    private var binding by viewLifecycleLazy { BcuiFragmentPaymentBinding.inflate(layoutInflater, null, false) }
    private val viewModel: BCUiPaymentViewModel by viewModel()
    private val navigationService: NavigationService by inject { parametersOf(this) }
    private val messageService: MessageService by inject { parametersOf(this) }
    private val progressService: ProgressService by inject { parametersOf(this) }
    private val notificationRepository: NotificationRepository by inject()
    private val providerRepository: ProviderRepository by inject()
    /**
     * Assigned in onCreate and disposed in onDestroy; reading it before onCreate throws.
     */
    private lateinit var disposables: CompositeDisposable
    private var viewDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before any lazily injected delegate below is first read.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        messageService.subscribeMessageRequests(viewModel.messageRequest)
        viewModel.setProgressService(progressService)
        // The navigation and message services are disposables here, so disposing this set in
        // onDestroy also ends their subscriptions.
        disposables = CompositeDisposable(navigationService, messageService,
            // the mCommerce results finish the calling app's request from this activity
            notificationRepository.cardViewEvent subscribeMain { event ->
                val activity = activity ?: return@subscribeMain
                // Only the three mCommerce outcomes are handled; every other card screen event
                // falls to the empty else.
                when (event) {
                    is BCUICardViewEventOnMCommerceSuccess -> viewModel.onMCommerceSuccess(activity, event.token, event.barcode)
                    is BCUICardViewEventOnMCommerceError -> viewModel.onMCommerceError(activity, event.error)
                    BCUICardViewEventOnMCommerceCancelled -> viewModel.cancelMCommerce(activity)
                    else -> {}
                }
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Passing the container with attachToRoot false lets the inflater build matching layout
        // params; the fragment manager attaches the returned root.
        binding = BcuiFragmentPaymentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on a first creation: after recreation the child fragment manager restores the
        // header and footer fragments, and adding them again would duplicate them.
        if (savedInstanceState == null) addChildren()
        binding.testEnvironment.setBooleanVisibility(viewModel.isTestEnvironment())
        // The footer shows only while its flag is true and a VAS error does not coincide with a
        // VAS footer. With show and error both true, the footer stays visible when there is no VAS
        // footer and hides when there is one. combineLatest waits for both streams to emit once.
        // The card id reaches the footer only when it is a VAS web view fragment.
        viewDisposables = CompositeDisposable(
            viewModel.getShowCardHeader() subscribeMain { binding.cardHeader.setBooleanVisibility(it) },
            viewModel.getCardHeaderViewModel() subscribeMain { binding.cardHeader.viewModel = it },
            viewModel.getShowCustomHeader() subscribeMain { binding.customHeaderContainer.setBooleanVisibility(it) },
            // a maximized custom header takes the room of the screen container
            viewModel.getMaximizeCustomHeader() subscribeMain { maximized ->
                (binding.customHeaderContainer.layoutParams as LinearLayout.LayoutParams).weight = if (maximized) 1f else 0f
                binding.fragmentContainer.setBooleanVisibility(!maximized)
            },
            Observable.combineLatest(viewModel.getShowFooterContainer(), viewModel.isVasWebViewError(),
                BiFunction { show: Boolean, error: Boolean -> show && !(error && viewModel.getHasVasWebView()) })
                .subscribeMain { binding.footerContainer.setBooleanVisibility(it) },
            viewModel.getCurrentCardId() subscribeMain { cardId ->
                (childFragmentManager.findFragmentById(R.id.footerContainer) as? BCUiVasWebViewFragment)?.setCurrentCardId(cardId)
            }
        )
    }

    override fun onDestroyView() {
        viewDisposables.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    /** Header and footer are added once; the screen container gets the cards through navigation. */
    private fun addChildren() {
        val layoutProvider = providerRepository.getCustomLayoutProvider()
        val transaction = childFragmentManager.beginTransaction()
        layoutProvider?.customHeader?.let { transaction.add(R.id.customHeaderContainer, it) }
        val footer: Fragment? = if (viewModel.getHasVasWebView()) {
            // The load is launched in this fragment's lifecycleScope, so it is cancelled if the
            // fragment is destroyed first.
            BCUiVasWebViewFragment.createInstance(null, false).also { vas ->
                lifecycleScope.launch { vas.load(viewModel.getVasWebViewUrl()) }
            }
        } else {
            layoutProvider?.customFooter
        }
        footer?.let { transaction.add(R.id.footerContainer, it) }
        // commitNow attaches header and footer synchronously, so the footer is already findable by
        // id when the card id subscription in onViewCreated first emits.
        transaction.commitNow()

        // A null value counts as false, so the card container is not requested before the stream
        // has a value.
        if (viewModel.getShowCardContainer().value == true) {
            navigationService.executeNavigationRequest(CardContainerNavigationRequest)
        }
        // An mCommerce request the app was opened with starts with the screen.
        try {
            // Failures are logged and swallowed so the screen still opens without the mCommerce
            // request.
            viewModel.initMCommerce(requireActivity())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    companion object {
        fun createInstance(): BCUiPaymentFragment = BCUiPaymentFragmentImpl()
    }
}
