/*
 * Turns navigation requests into fragment transactions, bottom sheets or outside activities for
 * the fragment this service was built for. Requests come either straight through
 * executeNavigationRequest or from a ViewRequest stream that subscribeViewRequest observes on the
 * main thread and passes through handleRequest. Each fragment change walks up from currentFragment
 * through its parent fragments to the nearest BCUiNavigationHandler. It then works on that
 * handler's childFragmentManager, whose primary navigation fragment is read as the current screen.
 * Bottom sheets are found by the tag "BottomSheet" in that manager or one level below, and
 * subscriptions live in one CompositeDisposable until dispose.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.bluebuy.BCUiBluebuyFragment
import at.privatra.sdk.ui.features.bluebuy.product.ChooseProductFragment
import at.privatra.sdk.ui.features.bottomsheet.BottomSheetFragment
import at.privatra.sdk.ui.features.card.cardcell.CardCellFragment
import at.privatra.sdk.ui.features.card.cardcontainer.CardContainerFragment
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.ui.features.genericchooser.GenericChooserFragment
import at.privatra.sdk.ui.features.legal.BCUiLegalFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentFragment
import at.privatra.sdk.ui.features.payment.BCUiPaymentFragmentImpl
import at.privatra.sdk.ui.features.pin.BCUiPinFragment
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanFragment
import at.privatra.sdk.bluecodesdk.features.scan.BCUiScanViewEventOnScan
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.settings.BCUiSettingsFragment
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialFragment
import at.privatra.sdk.ui.features.vas.BCUiVasWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUiWebViewFragment
import at.privatra.sdk.ui.features.welcome.BCUiWelcomeFragment
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/**
 * Implementation of [NavigationService] that executes each [NavigationRequest] on the fragments
 * of the nearest [BCUiNavigationHandler].
 */
internal class NavigationServiceImpl(
    private val currentFragment: Fragment? = null,
    private val providerRepository: ProviderRepository,
    private val notificationRepository: NotificationRepository
) : NavigationService {

    /**
     * Holds each subscription made by subscribeViewRequest, so dispose ends all of them at once
     * and isDisposed reports its state.
     */
    private val disposables = CompositeDisposable()

    /**
     * Read again on each access, so it is null whenever currentFragment is null or is not attached
     * to an activity.
     */
    private val hostActivity: FragmentActivity?
        get() = currentFragment?.activity

    /**
     * Returns currentFragment itself if it is a handler, otherwise the closest ancestor that is
     * one. It returns null when the parent chain ends without a handler, and each branch that
     * needs a handler then does nothing.
     */
    private fun findNavigationHandler(fragment: Fragment?): BCUiNavigationHandler? = when {
        fragment == null -> null
        fragment is BCUiNavigationHandler -> fragment
        else -> findNavigationHandler(fragment.parentFragment)
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun executeNavigationRequest(navRequest: NavigationRequest) {
        // Every request fails here when no activity is attached, even requests that only touch
        // fragments, so direct callers of executeNavigationRequest get an IllegalStateException.
        val hostActivity = hostActivity ?: throw IllegalStateException("Can not execute navigation request, because context is null.")
        when (navRequest) {
            is RootNavigationRequest -> findNavigationHandler(currentFragment)?.let { navHandler ->
                (navHandler.childFragmentManager.primaryNavigationFragment as? BCUiPaymentFragmentImpl)?.view?.visibility =
                    View.INVISIBLE
                // Pops back to the oldest back stack entry, and with popInclusive that entry goes
                // too. The primary payment fragment is made invisible before the pop.
                // getBackStackEntryAt(0) throws on an empty stack; that exception is caught here
                // and the stack stays as it is.
                try {
                    navHandler.childFragmentManager.popBackStack(
                        navHandler.childFragmentManager.getBackStackEntryAt(0).id,
                        if (navRequest.popInclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0
                    )
                } catch (exception: Exception) {
                }
            }
            is BackNavigationRequest -> findNavigationHandler(currentFragment)?.let { navHandler ->
                when {
                    // A shown PIN fragment blocks ordinary back navigation: unless the request
                    // allows it, the whole host activity finishes.
                    navHandler.childFragmentManager.primaryNavigationFragment is BCUiPinFragment && !navRequest.allowBackFromPin -> {
                        hostActivity?.finish()
                    }
                    else -> {
                        // A payment fragment without a shown child closes the activity
                        if (navHandler.childFragmentManager.primaryNavigationFragment is BCUiPaymentFragment) {
                            // Looks one level down into the payment fragment's own child manager;
                            // with no primary child there, back finishes the activity instead of
                            // popping.
                            val paymentChild =
                                navHandler.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment
                            if (paymentChild == null) {
                                hostActivity ?: return
                                hostActivity.finish()
                                return
                            }
                        }

                        // In overlay mode every back stack entry can be popped, while in container
                        // mode one entry always stays. Example: in CONTAINER mode with two
                        // entries, back pops to one; with one entry the activity finishes instead.
                        val triggerValue = when (navHandler.mode) {
                            BCUiNavigationHandler.Mode.OVERLAY -> 0
                            BCUiNavigationHandler.Mode.CONTAINER -> 1
                        }

                        if (navHandler.childFragmentManager.backStackEntryCount > triggerValue) {
                            navHandler.childFragmentManager.popBackStackImmediate()
                            // The pop above is synchronous, so the new primary fragment is known
                            // here. If it is the tutorial, it is hidden and popped as well, so one
                            // back request passes over a tutorial screen.
                            if (navHandler.childFragmentManager.primaryNavigationFragment is BCUiTutorialFragment) {
                                (navHandler.childFragmentManager.primaryNavigationFragment as? BCUiTutorialFragment)
                                    ?.view?.visibility =
                                    View.INVISIBLE
                                // Asynchronous pop, queued after the immediate pop above.
                                navHandler.childFragmentManager.popBackStack()
                            }
                        } else {
                            hostActivity?.finish()
                        }
                    }
                }
            }
            is BackToNavigationRequest -> findNavigationHandler(currentFragment)?.let { navHandler ->
                try {
                    // Pops to the most recent entry with this name; flag 0 keeps that named entry
                    // on the stack.
                    navHandler.childFragmentManager.popBackStack(navRequest.name, 0)
                } catch (exception: Exception) {
                }
            }
            is DismissBottomSheet -> findBottomSheet(currentFragment)?.dismissAllowingStateLoss()
            is DismissBottomSheets -> {
                // Collects the sheet of this fragment's handler and of each ancestor's handler;
                // ancestors sharing one handler put the same sheet in the list more than once.
                val sheets = mutableListOf<BottomSheetFragment>()
                collectBottomSheets(currentFragment, sheets)
                sheets.forEach { it.dismissAllowingStateLoss() }
            }
            is BackBottomSheetNavigationRequest -> findBottomSheet(currentFragment)?.popBackStack()
            is MailtoRequest -> {
                // ACTION_VIEW hands the mailto URL to whichever app handles it; startUrlActivity
                // only logs when there is none.
                startUrlActivity(hostActivity, Intent.ACTION_VIEW, navRequest.url)
            }
            is PhoneRequest -> {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                startUrlActivity(hostActivity, Intent.ACTION_DIAL, navRequest.url)
            }
            is ExternalBrowserRequest -> {
                // Unlike startUrlActivity, this catches and logs any exception, not only
                // ActivityNotFoundException.
                try {
                    ContextCompat.startActivity(
                        hostActivity,
                        Intent(Intent.ACTION_VIEW, Uri.parse(navRequest.url)),
                        null
                    )
                } catch (exception: Exception) {
                    Timber.e(exception)
                }
            }
            is ShareRequest -> {
                // Shares the content as text/html through the system chooser; the chooser title is
                // null, so the system uses its default.
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/html"
                sendIntent.putExtra(Intent.EXTRA_TEXT, navRequest.content)
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                val shareIntent = Intent.createChooser(sendIntent, null)
                ContextCompat.startActivity(hostActivity, shareIntent, null)
            }
            is WebViewNavigationRequest -> {
                // Inside apply, plain this is the web view fragment, so the service has to be
                // passed as this@NavigationServiceImpl.
                BCUiWebViewFragment.createInstance()
                    .apply {
                        load(navRequest.url)
                        showFragment(this@NavigationServiceImpl, this)
                    }
            }
            is TutorialNavigationRequest ->
                showFragment(
                    this,
                    BCUiTutorialFragment.createInstance(navRequest.tutorial)
                )
            is DialogNavigationRequest ->
                showFragment(
                    this,
                    BCUiDialogFragment.createInstance(navRequest.model)
                )
            is ScanNavigationRequest ->
                showFragment(this, BCUiScanFragment.createInstance { notificationRepository.post(BCUiScanViewEventOnScan(it)) })
            is SettingsNavigationRequest ->
                showFragment(
                    this,
                    BCUiSettingsFragment.createInstance(navRequest.cardMenu)
                )
            is PinNavigationRequest ->
                showFragment(
                    this,
                    BCUiPinFragment.createInstance(navRequest.changePin, navRequest.useBiometrics)
                )
            is WelcomePageNavigationRequest ->
                showFragment(
                    this,
                    BCUiWelcomeFragment.createInstance(),
                    addToBackStack = false
                )
            is LegalPageNavigationRequest ->
                showFragment(
                    this,
                    BCUiLegalFragment.createInstance(),
                    addToBackStack = false
                )
            is ChooseProductNavigationRequest ->
                showFragment(
                    this,
                    ChooseProductFragment.createInstance(navRequest.machine)
                )
            is GenericChooserNavigationRequest -> {
                // forceReplace lets a new chooser replace one already on screen; without it
                // showFragment would ignore a second fragment of the same class.
                showFragment(
                    this,
                    GenericChooserFragment.createInstance(navRequest.title, navRequest.items),
                    forceReplace = true
                )
            }
            is GenericChooserFragmentNavigationRequest -> {
                // The caller supplies a ready-made fragment, which also replaces the current
                // screen even if it has the same class.
                showFragment(
                    this,
                    navRequest.fragment,
                    forceReplace = true
                )
            }
            is BottomSheetNavigationRequest ->
                showBottomSheet(navRequest.model)
            is BottomSheetWebViewNavigationRequest ->
                showBottomSheet(
                    BottomSheetModel(
                        title = navRequest.title,
                        hideTitle = navRequest.hideTitle
                    ).apply {
                        // useVasWebView picks the sheet content; either fragment gets its URL
                        // before the sheet is shown.
                        content = if (navRequest.useVasWebView) {
                            BCUiVasWebViewFragment.createInstance(
                                null,
                                navRequest.openedFromMainVas
                            ).apply { load(navRequest.url) }
                        } else {
                            BCUiWebViewFragment.createInstance().apply { load(navRequest.url) }
                        }
                    }
                )
            is BottomSheetDialogNavigationRequest ->
                showBottomSheet(
                    BottomSheetModel(
                        title = navRequest.title
                    ).apply { content = BCUiDialogFragment.createInstance(navRequest.model) },
                    navRequest.clearLastBackStackEntry,
                    navRequest.allowForAllNavigationHandlers
                )
            is CardCellNavigationRequest ->
                showFragment(
                    this,
                    CardCellFragment.createInstance(navRequest.cardId)
                )
            is CardContainerNavigationRequest ->
                showFragment(this, CardContainerFragment.createInstance())
            is PaymentNavigationRequest -> {
                // The name matches what showFragment stores for an entry whose fragment class is
                // BCUiPaymentFragmentImpl. Example: for a stack [CardContainer, Payment,
                // Settings], index 1 matches and the request pops back to it. With no match, or
                // with no handler, a new payment fragment is shown instead.
                val name = BCUiPaymentFragmentImpl::class.java.name
                // Go back to an existing payment entry instead of adding a new one
                val executed = findNavigationHandler(currentFragment)?.let { navHandler ->
                    (0 until navHandler.childFragmentManager.backStackEntryCount).find {
                        navHandler.childFragmentManager.getBackStackEntryAt(it).name == name
                    }
                } != null
                // executed is true only when a handler exists and one of its entries has the
                // payment name.
                when {
                    executed ->
                        executeNavigationRequest(
                            BackToNavigationRequest(name)
                        )
                    else ->
                        showFragment(
                            this,
                            BCUiPaymentFragment.createInstance()
                        )
                }
            }
            is BluebuyNavigationRequest ->
                showBottomSheet(
                    BottomSheetModel(
                        title = navRequest.title
                    ).apply { content = BCUiBluebuyFragment.createInstance(navRequest.vendingMachineSsid) }
                )
        }
    }

    /**
     * Stays true after dispose, since a CompositeDisposable cannot be reused.
     */
    override fun isDisposed(): Boolean = disposables.isDisposed

    /** Opens the URL with the action; a device with no app for it only logs the failure. */
    private fun startUrlActivity(context: Context, action: String, url: String) {
        try {
            // Builds the intent from the action and the parsed URL. Only ActivityNotFoundException
            // is caught, which covers a device with no app for the action.
            ContextCompat.startActivity(context, Intent(action, Uri.parse(url)), null)
        } catch (exception: ActivityNotFoundException) {
            Timber.e(exception)
        }
    }

    override fun subscribeViewRequest(viewRequest: ViewRequest<NavigationRequest>) {
        // Each emission is moved to the main thread, where fragment transactions must run. An
        // error in the stream is logged and ends that subscription. If the service is already
        // disposed, CompositeDisposable disposes the new subscription at once.
        disposables.add(
            viewRequest.notifications
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleRequest(this, it) }, ::logError)
        )
    }

    private fun showBottomSheet(
        model: BottomSheetModel,
        clearLastBackStackEntry: Boolean = false,
        allowForAllNavigationHandlers: Boolean = false
    ) {
        // Skip when the current fragment itself hosts a navigation handler
        if (!allowForAllNavigationHandlers) {
            // Unless allowed, the request is dropped when currentFragment's own child fragments
            // include a navigation handler.
            currentFragment?.childFragmentManager?.fragments
                ?.find { it is BCUiNavigationHandler }
                ?.let { return }
        }

        findNavigationHandler(currentFragment)?.let {
            // An existing sheet gets the new content in place of a second sheet, and
            // clearLastBackStackEntry is passed on to it.
            val bottomSheetFragment = findBottomSheet(currentFragment)
            if (bottomSheetFragment != null) {
                bottomSheetFragment.showFragment(
                    model.title,
                    model.content,
                    clearLastBackStackEntry
                )
                return
            }

            // The tag "BottomSheet" is what findBottomSheet looks up later.
            BottomSheetFragment.createInstance(model)
                .show(it.childFragmentManager, "BottomSheet")
        }
    }

    /**
     * Searches the handler's own manager first, then the manager of its primary navigation
     * fragment; a tagged fragment of another type gives null.
     */
    private fun findBottomSheet(fragment: Fragment?): BottomSheetFragment? {
        val navHandler = findNavigationHandler(fragment) ?: return null
        return (navHandler.childFragmentManager.findFragmentByTag("BottomSheet")
            ?: navHandler.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.findFragmentByTag(
                "BottomSheet"
            )) as? BottomSheetFragment
    }

    private fun collectBottomSheets(fragment: Fragment?, list: MutableList<BottomSheetFragment>) {
        findBottomSheet(fragment)?.let { list.add(it) }
        // Recursion stops at the top-level fragment, whose parentFragment is null.
        fragment?.parentFragment?.let { collectBottomSheets(it, list) }
    }

    companion object {

        /**
         * Takes the instance explicitly because it lives in the companion object; every request is
         * logged before it runs.
         */
        private fun handleRequest(impl: NavigationServiceImpl, navRequest: NavigationRequest) {
            Timber.d("Navigation request $navRequest was received")
            impl.executeNavigationRequest(navRequest)
        }

        /**
         * Used as the stream's error callback in subscribeViewRequest.
         */
        private fun logError(e: Throwable) {
            Timber.e(e, "Navigation request failed")
        }

        /**
         * Shows the given [fragment] in the container of the nearest [BCUiNavigationHandler].
         * @param impl [NavigationServiceImpl] for showing the fragment.
         * @param fragment [Fragment] to display.
         * @param addToBackStack [Boolean] whether the [Fragment] is added to the backstack; if false, the backstack is cleared first.
         * @param forceReplace [Boolean] replaces even if a [Fragment] of the same class is already shown.
         */
        private fun showFragment(
            impl: NavigationServiceImpl,
            fragment: Fragment,
            addToBackStack: Boolean = true,
            forceReplace: Boolean = false
        ) {
            // Without a handler the fragment is not shown.
            val navHandler: BCUiNavigationHandler? = impl.findNavigationHandler(impl.currentFragment)
            // A fragment of the same class as the current primary fragment is skipped unless
            // forceReplace is set. Example: requesting settings while settings is the primary
            // fragment does nothing.
            navHandler?.let { handler ->
                if (handler.childFragmentManager.primaryNavigationFragment?.javaClass != fragment.javaClass || forceReplace) {
                    // popBackStack(null, INCLUSIVE) removes every back stack entry, so the new
                    // fragment becomes the root screen.
                    if (!addToBackStack) {
                        try {
                            handler.childFragmentManager.popBackStack(
                                null,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE
                            )
                        } catch (exception: Exception) {
                        }
                    }
                    // Entries are named by fragment class name, which the payment lookup and
                    // BackToNavigationRequest depend on.
                    val transaction = handler.childFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, fragment)
                        .also { if (addToBackStack) it.addToBackStack(fragment.javaClass.name) }
                    // Marking the new fragment primary is what later requests read as the current
                    // screen.
                    transaction.setPrimaryNavigationFragment(fragment)
                    // Allows the commit after the activity's state was saved; such a change can be
                    // lost if the activity is recreated.
                    transaction.commitAllowingStateLoss()
                }
            }
        }
    }
}
