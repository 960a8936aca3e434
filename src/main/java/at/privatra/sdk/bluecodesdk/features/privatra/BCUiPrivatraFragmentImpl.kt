/*
 * Hosts the SDK's main screen as a fragment. The companion builds instances and stores optional
 * extra menu items in the arguments bundle, which onViewCreated passes to the view model. Koin
 * supplies the services, and those that need this fragment receive it through parametersOf.
 * Lifecycle-aware services are registered in onCreate and removed in onDestroy, and
 * onHiddenChanged forwards show and hide changes to them, since hiding a fragment does not move
 * its lifecycle. A global layout listener copies the root view's size into the shared display
 * config, and a MainFragment is placed in the container once the view exists.
 */
package at.privatra.sdk.bluecodesdk.features.privatra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.lifecycleScope
import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.uistate.UiStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.features.main.MainFragment
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.extensions.hide
import at.privatra.sdk.bluecodesdk.presentation.extensions.show
import at.privatra.sdk.bluecodesdk.presentation.viewservices.brightness.ScreenBrightnessService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.AppLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.ViewLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.locale.LocaleProvider
import at.privatra.sdk.bluecodesdk.presentation.viewservices.network.AppNetworkObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.permission.PermissionService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.secure.ScreenProtectionService
import at.privatra.sdk.bluecodesdk.presentation.viewservices.statusbar.StatusBarColorManager
import at.privatra.sdk.bluecodesdk.public_.views.privatra.BCUiPrivatraFragment
import at.privatra.sdk.token.BCCardMenuSectionItem
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class BCUiPrivatraFragmentImpl : BCUiPrivatraFragment(), KoinComponent {

    companion object {
        private const val EXTRA_MENU_ITEMS = "EXTRA_MENU_ITEMS"

        /**
         * A null list sets no arguments, so onViewCreated skips viewModel.initialize entirely,
         * while an empty list still gets a bundle and is passed on. The list is copied into an
         * ArrayList because putParcelableArrayList accepts only that type.
         */
        fun createInstance(additionalSettingItems: List<BCCardMenuSectionItem>? =  null): BCUiPrivatraFragment {
            return BCUiPrivatraFragmentImpl().also { fragment ->
                additionalSettingItems?.let { items ->
                    fragment.arguments = Bundle(1).apply {
                        putParcelableArrayList(EXTRA_MENU_ITEMS, ArrayList(items.toMutableList()))
                    }
                }
            }
        }

        /**
         * Runs on every global layout pass and atomically replaces only width and height in
         * displayConfig, keeping its other fields. A 1080 by 2000 root view becomes width = 1080
         * and height = 2000. Once the fragment has no view, nothing is written.
         */
        private fun updateDisplaySize(fragment: BCUiPrivatraFragmentImpl) {
            fragment.view?.let { view ->
                fragment.uiStateRepository.displayConfig.update {
                    it.copy(
                        width = view.width,
                        height = view.height
                    )
                }
            }
        }

        /**
         * Each helper passes the fragment as the only injection parameter, so the matching service
         * definition is built for this fragment instance.
         */
        private fun localeParams(fragment: BCUiPrivatraFragmentImpl) = parametersOf(fragment)
        private fun permissionParams(fragment: BCUiPrivatraFragmentImpl) = parametersOf(fragment)
        private fun brightnessParams(fragment: BCUiPrivatraFragmentImpl) = parametersOf(fragment)
        private fun screenProtectionParams(fragment: BCUiPrivatraFragmentImpl) = parametersOf(fragment)
        private fun statusBarParams(fragment: BCUiPrivatraFragmentImpl) = parametersOf(fragment)
    }

    /**
     * The view model is scoped to this fragment. The injected services are lazy and are created on
     * first access, which for the observers is their registration in onCreate.
     */
    private val viewModel: BCUiPrivatraViewModel by viewModel()
    private val permissionService: PermissionService by inject { permissionParams(this) }
    private val statusBarColorManager: StatusBarColorManager by inject { statusBarParams(this) }
    private val screenProtectionService: ScreenProtectionService by inject { screenProtectionParams(this) }
    private val localeProvider: LocaleProvider by inject { localeParams(this) }
    private val appLifecycleObserver: AppLifecycleObserver by inject()
    private val viewLifecycleObserver: ViewLifecycleObserver by inject()
    private val viewStateRepository: ViewStateRepository by inject()
    private val uiStateRepository: UiStateRepository by inject()
    private val screenBrightnessService: ScreenBrightnessService by inject { brightnessParams(this) }
    /**
     * Kept in a field so the same listener instance can be removed in onDestroyView; a new lambda
     * there would not match the registered one.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateDisplaySize(this) }

    override fun onCreate(savedInstanceState: Bundle?) {

        /** Touching this makes sure that koin creates the observer */
        get<AppNetworkObserver>()

        super.onCreate(savedInstanceState)
        // The activity is held weakly, so the provider does not keep it alive after it is
        // destroyed.
        DependencyProvider.activity = WeakReference(activity)

        // rollbackColor is shared across instances, and the null check keeps the first captured
        // color, so later instances leave it alone. The value stays null if the activity or window
        // is missing at this point.
        if (StatusBarColorManager.rollbackColor == null) {
            StatusBarColorManager.rollbackColor = activity?.window?.statusBarColor
        }

        // Each observer added here is brought up to the fragment's current state and then follows
        // its later events.
        lifecycle.addObserver(statusBarColorManager)
        lifecycle.addObserver(localeProvider)
        lifecycle.addObserver(appLifecycleObserver)
        lifecycle.addObserver(viewLifecycleObserver)
        lifecycle.addObserver(screenBrightnessService)
        lifecycle.addObserver(screenProtectionService)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.bcui_fragment_privatra_container, container, false).also {
            it.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    override fun onDestroyView() {
        // The view has already left the window here, so its own observer no longer holds the
        // listener; the window's observer took it over when the view was attached.
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Removes exactly the six observers registered in onCreate.
        lifecycle.removeObserver(statusBarColorManager)
        lifecycle.removeObserver(localeProvider)
        lifecycle.removeObserver(appLifecycleObserver)
        lifecycle.removeObserver(viewLifecycleObserver)
        lifecycle.removeObserver(screenBrightnessService)
        lifecycle.removeObserver(screenProtectionService)
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // While the fragment is hidden, these three services get onPause as if it had paused, and
        // showing it again calls onResume. The other three services handle the flag through their
        // own onHiddenChanged.
        if (hidden) {
            statusBarColorManager.onPause(this)
            localeProvider.onPause(this)
            screenBrightnessService.onPause(this)
        } else {
            statusBarColorManager.onResume(this)
            localeProvider.onResume(this)
            screenBrightnessService.onResume(this)
        }

        appLifecycleObserver.onHiddenChanged(hidden)
        viewLifecycleObserver.onHiddenChanged(hidden)
        screenProtectionService.onHiddenChanged(hidden)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs on every view creation, so a recreated view passes the same permission service
        // and view again.
        viewModel.initPermissionService(permissionService)
        viewLifecycleObserver.init(view)

        // Shows or hides the root view whenever the view state for this view's id changes, for as
        // long as this view lives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewStateRepository.getViewState(view.id).collect {
                if (it) view.show() else view.hide()
            }
        }

        // Arguments exist only when createInstance got a non-null list.
        arguments?.let {
            viewModel.initialize(it.getParcelableArrayList(EXTRA_MENU_ITEMS))
        }

        // replace swaps in a fresh MainFragment each time the view is created.
        // commitAllowingStateLoss lets the transaction run even after state has been saved, so the
        // change can be lost if that saved state is restored later.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, MainFragment.createInstance())
            .commitAllowingStateLoss()
    }

    /** Back presses are always consumed by this fragment */
    override fun onBackPressed() = true
}
