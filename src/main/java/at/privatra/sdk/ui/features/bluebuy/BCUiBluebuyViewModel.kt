/*
 * Drives the Bluebuy purchase flow: it picks a payable account, scans for vending machines, lets
 * the user choose and connect to one, then hands the chosen product to the repository. Work goes
 * out to BlueBuyRepository, and results come back through its streams (scan result, machine list,
 * connected machine) and through chooser and product events on NotificationRepository. The view
 * model only raises navigation requests and progress values, and the view carries them out.
 * initialize must run before anything else because it sets up the event subscriptions. All
 * subscriptions live in one CompositeDisposable that is disposed in onCleared.
 */
package at.privatra.sdk.ui.features.bluebuy

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.token.BCUiSdkConfig
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.bluebuy.VendingMachine
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.bluecodesdk.business.models.BCUiBluebuyNotSupportedError
import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.business.models.BCUiNoPayableAccountsError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiPayableAccount
import at.privatra.sdk.ui.business.models.GenericChooserModel
import at.privatra.sdk.bluecodesdk.business.models.map
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewEvent
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductViewEventOnSelected
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.genericchooser.GenericChooserFragment
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewEvent
import at.privatra.sdk.ui.features.genericchooser.GenericChooserViewEventOnSelected
import at.privatra.sdk.ui.presentation.extensions.getBluebuyErrorNoMachines
import at.privatra.sdk.ui.presentation.extensions.toDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.bluecodesdk.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.ChooseProductNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DialogNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.DismissBottomSheets
import at.privatra.sdk.ui.presentation.viewservices.navigation.GenericChooserFragmentNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.GenericChooserNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.ui.utils.rx.Nullable
import at.privatra.sdk.ui.utils.rx.subscribeIO

import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.launch

import timber.log.Timber

internal class BCUiBluebuyViewModel(
    private val context: Application,
    private val cardRepository: CardRepository,
    private val notificationRepository: NotificationRepository,
    private val blueBuyRepository: BlueBuyRepository,
    private val providerRepository: ProviderRepository,
) : ViewModel() {

    /**
     * Holds every subscription made here so that onCleared can end them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Navigation is raised through this private implementation and exposed to the view only as a
     * read-only ViewRequest.
     */
    private val _navigationRequests: ViewRequestImpl<NavigationRequest> = ViewRequestImpl()
    val navigationRequest: ViewRequest<NavigationRequest> = _navigationRequests
    val messageRequest: ViewRequest<MessageRequest> = ViewRequestImpl()
    val permissionRequest: ViewRequest<PermissionRequest> = ViewRequestImpl()

    /**
     * A BehaviorRelay replays its latest value, so a view that subscribes later still gets the
     * current progress state.
     */
    private val _showProgressRelay = BehaviorRelay.create<Boolean>()
    val showProgress: Observable<Boolean> = _showProgressRelay

    /** Set once the fragment has initialized this view model; a recreated view does not repeat it. */
    var initialized = false

    /**
     * Throws if no card provider is set. With MERCHANT_SCAN only the current payable account is
     * offered, or none if it is null. With USER_SCAN all of the provider's accounts are offered.
     */
    fun initialize(vendingMachineSsid: String?) {
        observeEvents()
        val cardProvider =
            providerRepository.cardProvider ?: throw Exception("Card provider not set!")
        val payableAccounts = when (cardRepository.appType) {
            BCUiSdkConfig.AppType.MERCHANT_SCAN -> {
                cardProvider.currentPayableAccount?.let { listOf(it) } ?: emptyList()
            }

            BCUiSdkConfig.AppType.USER_SCAN -> cardProvider.payableAccounts
        }
        // The account count picks the path: 0 shows an error dialog, 1 starts the flow directly,
        // and for example 3 accounts opens a chooser first.
        when (payableAccounts.size) {
            0 -> showError(BCUiNoPayableAccountsError)
            1 -> startBluebuyFlow(vendingMachineSsid, payableAccounts.first())
            else -> showAccountChooser(vendingMachineSsid, payableAccounts)
        }
    }

    /**
     * Disposing here ends the subscriptions added in observeEvents, showAccountChooser and
     * startBluebuyFlow.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    private fun observeEvents() {
        disposables.add(
            blueBuyRepository.connectedVendingMachine
                .subscribeIO(::onConnectedMachineChanged)
        )

        disposables.add(
            notificationRepository.chooseProductViewEvent
                .subscribeIO(::onChooseProductEvent)
        )
    }

    private fun showAccountChooser(
        vendingMachineSsid: String?,
        payableAccounts: List<BCUiPayableAccount>
    ) {
        // Subscribed before the chooser is shown so a selection made right away is not missed. The
        // shared chooser event stream is also observed by onMachineSelected later, so only the
        // first selection is taken here and later chooser events reach onMachineSelected alone.
        disposables.add(
            notificationRepository.genericChooserViewEvent
                .take(1)
                .subscribeIO { viewEvent ->
                    onAccountSelected(payableAccounts, vendingMachineSsid, viewEvent)
                }
        )

        // Chooser items are built in the same order as payableAccounts, so a selected index maps
        // straight back to an account in onAccountSelected.
        val title = context.getString(R.string.bcui_blueBuy_accountchooserview_headline)
        val items = payableAccounts.map { GenericChooserModel(it.title, it.imageUrl) }
        val fragment = GenericChooserFragment.createInstance(title, items)
        _navigationRequests.raise(GenericChooserFragmentNavigationRequest(fragment))
    }

    /**
     * Accounts without Bluebuy support get an error dialog. For a supported account, the
     * scan-result subscription is made before startScan so the result is not missed.
     */
    private fun startBluebuyFlow(vendingMachineSsid: String?, payableAccount: BCUiPayableAccount) {
        if (payableAccount.isBluebuy) {
            disposables.add(
                blueBuyRepository.onScanFinished
                    .subscribeIO { success ->
                        onScanFinished(
                            vendingMachineSsid,
                            success
                        )
                    }
            )
            // With an SSID, for example "M1", the SSID is formatted into the connect headline.
            // Without one, the generic machine-chooser headline is used.
            val genericChooserTitle = vendingMachineSsid?.let {
                String.format(
                    context.getString(R.string.bcui_blueBuy_machineConnect_headline),
                    it
                )
            } ?: context.getString(R.string.bcui_blueBuy_machinechooserview_headline)
            // The chooser opens with no items. Without an SSID it is filled later from the machine
            // list.
            val fragment = GenericChooserFragment.createInstance(genericChooserTitle, null)
            _navigationRequests.raise(GenericChooserFragmentNavigationRequest(fragment))
            disposables.add(
                notificationRepository.genericChooserViewEvent
                    .subscribeIO(::onMachineSelected)
            )

            // Only an open scan fills the chooser with the discovered machines. With an SSID, the
            // scan is passed that SSID instead.
            if (vendingMachineSsid == null) {
                disposables.add(
                    blueBuyRepository.vendingMachines
                        .subscribeIO { machines ->
                            updateMachineChooser(fragment, machines)
                        }
                )
            }

            startScan(vendingMachineSsid)
        } else {
            showError(BCUiBluebuyNotSupportedError)
        }
    }

    /**
     * Progress is turned on before scanning and turned off only in onScanFinished. Being in
     * viewModelScope, the coroutine is cancelled when the view model is cleared.
     */
    private fun startScan(vendingMachineSsid: String?) {
        viewModelScope.launch {
            _showProgressRelay.accept(true)
            blueBuyRepository.startScanForVendingMachines(vendingMachineSsid)
        }
    }

    /**
     * Progress is hidden whatever the outcome, and a successful scan needs no further step here.
     * On failure, the dialog's primary action navigates back and rescans with the same SSID. Its
     * result arrives through the same onScanFinished subscription. The secondary action dismisses
     * the bottom sheets.
     */
    private fun onScanFinished(vendingMachineSsid: String?, scanSuccessful: Boolean) {
        _showProgressRelay.accept(false)
        if (!scanSuccessful) {
            _navigationRequests.raise(
                DialogNavigationRequest(
                    getBluebuyErrorNoMachines(
                        context,
                        primaryAction = {
                            _navigationRequests.raise(BackNavigationRequest())
                            startScan(vendingMachineSsid)
                        },
                        secondaryAction = {
                            _navigationRequests.raise(DismissBottomSheets)
                        }
                    )
                )
            )
        }
    }

    /**
     * Only selection events count. The account is looked up by the chooser index. A card change is
     * posted before the flow starts so observers switch to that card first.
     */
    private fun onAccountSelected(
        payableAccounts: List<BCUiPayableAccount>,
        vendingMachineSsid: String?,
        viewEvent: GenericChooserViewEvent
    ) {
        if (viewEvent is GenericChooserViewEventOnSelected) {
            payableAccounts[viewEvent.index]
                .also {
                    notificationRepository.post(BCUiCardViewEventOnCardChanged(it.cardId))
                }
                .also { startBluebuyFlow(vendingMachineSsid, it) }
        }
    }

    /**
     * The index is applied to the machine list's current first emission. That list is the one
     * pushed into the chooser, so positions line up. The connection runs in viewModelScope, and
     * its result comes back through connectedVendingMachine.
     */
    private fun onMachineSelected(viewEvent: GenericChooserViewEvent) {
        if (viewEvent is GenericChooserViewEventOnSelected) {
            val machine = blueBuyRepository.vendingMachines
                .blockingFirst()[viewEvent.index]

            viewModelScope.launch {
                blueBuyRepository.connect(machine)
            }
        }
    }

    /**
     * Only an attached fragment is updated, and each machine is shown by its title alone. Any
     * exception is logged and kept inside the subscriber instead of reaching the stream.
     */
    private fun updateMachineChooser(
        fragment: GenericChooserFragment,
        machines: List<VendingMachine>
    ) {
        try {
            if (fragment.isAdded) {
                fragment.update(machines.map { GenericChooserModel(it.title) })
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * An empty Nullable, meaning no connected machine, is ignored. A machine with null or empty
     * products gets a generic chooser with no items. Otherwise the product chooser opens for that
     * machine.
     */
    private fun onConnectedMachineChanged(machine: Nullable<VendingMachine>) {
        machine.value?.let { vendingMachine ->
            if (vendingMachine.products.isNullOrEmpty()) {
                val title =
                    context.getString(R.string.bcui_blueBuy_productchooserview_onMachine_title)
                _navigationRequests.raise(GenericChooserNavigationRequest(title, null))
            } else {
                _navigationRequests.raise(ChooseProductNavigationRequest(vendingMachine))
            }
        }
    }

    /**
     * Non-selection events are ignored. A failure from didSelectProduct is not rethrown. It is
     * mapped to a BCUiError and posted as a BCUiBluebuyViewEventOnError.
     */
    private fun onChooseProductEvent(event: ChooseProductViewEvent) {
        if (event is ChooseProductViewEventOnSelected) {
            viewModelScope.launch {
                try {
                    blueBuyRepository.didSelectProduct(event.product)
                } catch (e: Exception) {
                    notificationRepository.post(BCUiBluebuyViewEventOnError(e.map()))
                }
            }
        }
    }

    /**
     * The dialog's action dismisses the bottom sheets, which ends the flow after any error shown
     * here.
     */
    private fun showError(e: BCUiError) {
        _navigationRequests.raise(
            DialogNavigationRequest(
                e.toDialogModel(context) {
                    _navigationRequests.raise(DismissBottomSheets)
                }
            )
        )
    }
}
