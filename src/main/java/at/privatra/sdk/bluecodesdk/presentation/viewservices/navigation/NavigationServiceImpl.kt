/*
 * Turns NavigationRequest values into fragment transactions or external intents, all relative to
 * one fragment. Requests arrive either directly through navigateTo or from subscribeNavigation,
 * which collects a shared flow and runs each request in order. Bottom sheet requests walk up from
 * currentFragment to the nearest NavigationHandler ancestor. They then push the model to the
 * bottom sheet repository and either reuse the BottomSheetFragment found under TAG_BOTTOM_SHEET or
 * create a new one. The other requests start activities from the fragment's activity and log some
 * launch failures.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.navigation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import at.privatra.sdk.bluecodesdk.business.bottomsheet.BottomSheetRepository
import at.privatra.sdk.bluecodesdk.features.bottomsheet.BottomSheetFragment
import at.privatra.sdk.bluecodesdk.rust.models.BottomSheetContentType
import kotlinx.coroutines.flow.MutableSharedFlow
import timber.log.Timber

internal class NavigationServiceImpl(
    private val currentFragment: Fragment? = null,
    private val bottomSheetRepository: BottomSheetRepository,
) : NavigationService {

    companion object {
        /**
         * Tag used both when adding the sheet and when finding it again.
         */
        private const val TAG_BOTTOM_SHEET = "BottomSheet"
    }

    override suspend fun subscribeNavigation(navRequestFlow: MutableSharedFlow<NavigationRequest>) {
        // Suspends for as long as the flow is collected, running navigateTo for each emitted
        // request in turn, so an exception thrown there ends the collection.
        navRequestFlow.collect { navRequest ->
            navigateTo(navRequest)
        }
    }

    override fun navigateTo(navRequest: NavigationRequest) {
        // Every request needs a host activity, even those that only touch fragments, so a missing
        // or detached fragment makes any request throw here.
        val context = currentFragment?.activity
            ?: throw IllegalStateException("Can not execute navigation request, because context is null.")

        when(navRequest) {
            is BottomSheetNavigationRequest -> {
                val bottomSheetModel = navRequest.model

                // Dismiss the onboarding BottomSheet before showing the new one.
                if (bottomSheetModel.contentType == BottomSheetContentType.ONBOARDING) {
                    findBottomSheetFragment()?.dismissAllowingStateLoss()
                    val navHandler = findNavigationHandler(currentFragment)
                    // Runs the pending removal right away, so the sheet lookup further down does
                    // not find the dismissed onboarding sheet in the handler's child manager.
                    navHandler?.childFragmentManager?.executePendingTransactions()
                }

                // Looks for a NavigationHandler among the current fragment's direct children; when
                // one exists, the request has no effect at all.
                val fragment =  currentFragment?.childFragmentManager?.fragments
                    ?.filterIsInstance<NavigationHandler>()
                    ?.firstOrNull()

                // Only add the BottomSheet when the current fragment hosts no navigation handler itself.
                if (fragment == null) {
                    // Add BottomSheet.
                    findNavigationHandler(currentFragment)?.let {
                        // The model is pushed before any fragment is touched, in both the reuse
                        // branch and the create branch.
                        bottomSheetRepository.pushBottomSheet(bottomSheetModel)
                        val bottomSheetFragment = findBottomSheetFragment()
                        if (bottomSheetFragment != null) {
                            // An open sheet is reused through showFragment(false) instead of a
                            // second sheet being added.
                            bottomSheetFragment.showFragment(false)
                        } else {
                            val bottomSheetFrag = BottomSheetFragment.createInstance()
                            try {
                                // show adds the sheet to the handler's child manager under the
                                // tag. An IllegalStateException from show is only logged, and the
                                // model already pushed stays in the repository.
                                bottomSheetFrag.show(it.childFragmentManager, TAG_BOTTOM_SHEET)
                            } catch (ex: IllegalStateException) {
                                Timber.e(ex, "Failed to showBottomSheet.")
                            }
                        }
                    }
                }
            }

            is BackBottomSheetNavigationRequest -> {
                // Does nothing when no sheet is found.
                findBottomSheetFragment()?.popBackStack()
            }

            is DismissBottomSheet -> {
                findBottomSheetFragment()?.dismissAllowingStateLoss()
            }

            is ShareRequest -> {
                // Shares the content as text/html through a system chooser with no title; a
                // failure to launch propagates to the caller.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/html"
                intent.putExtra(Intent.EXTRA_TEXT, navRequest.content)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                ContextCompat.startActivity(
                    context,
                    Intent.createChooser(intent, null),
                    null
                )
            }

            is PhoneRequest -> {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                startUrlActivity(context, Intent.ACTION_DIAL, navRequest.url)
            }

            is MailtoRequest -> {
                startUrlActivity(context, Intent.ACTION_VIEW, navRequest.url)
            }

            is ExternalBrowserRequest -> {
                // Any exception from the launch is logged, which covers more than the
                // ActivityNotFoundException caught by startUrlActivity.
                try {
                    ContextCompat.startActivity(
                        context,
                        Intent(Intent.ACTION_VIEW, Uri.parse(navRequest.url)),
                        null
                    )
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }

    /** Opens the URL with the action; a device with no app for it only logs the failure. */
    private fun startUrlActivity(context: Context, action: String, url: String) {
        try {
            ContextCompat.startActivity(context, Intent(action, Uri.parse(url)), null)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e)
        }
    }

    /**
     * Walks the parent chain and returns the first NavigationHandler, which may be the given
     * fragment itself, or null when the chain ends without one. For example, a fragment nested
     * inside a handler's child gets that handler after two parent steps.
     */
    private fun findNavigationHandler(fragment: Fragment?): NavigationHandler? {
        if (fragment == null) {
            return null
        }

        if (fragment is NavigationHandler) {
            return fragment
        }

        return findNavigationHandler(fragment.parentFragment)
    }

    /**
     * Searches the nearest handler's child manager by tag, then the child manager of that
     * handler's primary navigation fragment. It returns null when there is no handler, or when the
     * fragment found is not a BottomSheetFragment.
     */
    private fun findBottomSheetFragment(): BottomSheetFragment? {
        val rootFragment = findNavigationHandler(currentFragment)
        return if (rootFragment != null) {
            var fragment = rootFragment.childFragmentManager.findFragmentByTag(TAG_BOTTOM_SHEET)
            if (fragment == null) {
                fragment = rootFragment.childFragmentManager.primaryNavigationFragment?.childFragmentManager?.findFragmentByTag(TAG_BOTTOM_SHEET)
            }
            if (fragment is BottomSheetFragment) {
                fragment
            } else {
                null
            }
        } else {
            null
        }
    }
}
