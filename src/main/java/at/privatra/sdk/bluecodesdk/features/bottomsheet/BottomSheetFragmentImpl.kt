/*
 * Hosts a bottom sheet dialog that shows a stack of child fragments built from the view model's
 * model, under a toolbar with back and close buttons. onCreate sets the dialog style and registers
 * the lifecycle observer, onCreateDialog builds the dialog, onCreateView inflates the binding, and
 * onViewCreated runs setupViews, which shows the first fragment and starts collecting the view
 * model's navigateBack and dismiss flows. The view model decides what to do on back or close
 * presses, and this fragment carries it out through popBackStack and dismissAllowingStateLoss.
 * onDestroy reports the dismissal and unregisters the observer.
 */
package at.privatra.sdk.bluecodesdk.features.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.inject
import at.privatra.sdk.bluecodesdk.R
import at.privatra.sdk.bluecodesdk.business.provider.ProviderRepository
import at.privatra.sdk.bluecodesdk.business.provider.getString
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentBottomSheetBinding
import at.privatra.sdk.bluecodesdk.features.webview.vas.VasWebViewFragment
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.bluecodesdk.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.bluecodesdk.presentation.extensions.height
import at.privatra.sdk.bluecodesdk.presentation.extensions.setBackgroundTint
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.ViewLifecycleObserver
import at.privatra.sdk.bluecodesdk.presentation.viewservices.secure.setScreenProtection

internal class BottomSheetFragmentImpl : BottomSheetFragment(), KoinComponent {
    /**
     * If binding is read before onCreateView assigns it, the delegate falls back to createBinding,
     * which inflates with no parent.
     */
    internal var binding: BcuiFragmentBottomSheetBinding by viewLifecycleLazy { createBinding() }

    private val viewModel: BottomSheetViewModel by viewModel()
    private val lifecycleObserver: ViewLifecycleObserver by inject()
    private val providerRepository: ProviderRepository by inject()
    private val viewStateRepository: ViewStateRepository by inject()

    private fun createBinding() = BcuiFragmentBottomSheetBinding.inflate(layoutInflater, null, false)

    private fun setupContentTouch() {
        // prevents bottom sheet dragging while a child content view is being dragged
        binding.content.setOnTouchListener(this::onTouch)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects the dialog if it runs before onCreateDialog, which is why it is
        // called in onCreate.
        setStyle(STYLE_NORMAL, R.style.BCUi_Theme_BottomSheetDialogStyle)
        lifecycle.addObserver(lifecycleObserver)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The theme passed here is the one set by setStyle in onCreate.
        val dialog = object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                // The view model receives the topmost child fragment, or null when no child has
                // been added yet.
                val lastFragment = childFragmentManager.fragments.lastOrNull()
                viewModel.onBackPressed(lastFragment)
            }
        }
        dialog.setCanceledOnTouchOutside(false) // Disable dismiss on touch outside
        dialog.behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The background is replaced only on reaching STATE_EXPANDED, and other states
                // keep the current background.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // when expanded use normal rounding
                    try {
                        // requireContext inside createMaterialShapeDrawable throws
                        // IllegalStateException when detached, which the catch below swallows.
                        ViewCompat.setBackground(bottomSheet, createMaterialShapeDrawable(bottomSheet))
                    } catch (e: IllegalStateException) {
                        // fragment not attached to a context
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // not need to do anything when sliding
            }
        })
        dialog.setScreenProtection()
        return dialog
    }

    private fun createMaterialShapeDrawable(bottomSheet: View): MaterialShapeDrawable {
        // The style attribute argument is 0, so the corner shape comes only from the overlay style
        // resource.
        val theme =
            ShapeAppearanceModel.builder(
                requireContext(),
                0,
                R.style.BCUi_ShapeAppearanceOverlay_BottomSheet
            ).build()
        val currentMaterialShapeDrawable =
            bottomSheet.background as MaterialShapeDrawable
        // The new drawable copies fill, tint, elevation and stroke from the current background, so
        // only the shape changes.
        return MaterialShapeDrawable(theme).apply {
            initializeElevationOverlay(context)
            fillColor = currentMaterialShapeDrawable.fillColor
            tintList = currentMaterialShapeDrawable.tintList
            elevation = currentMaterialShapeDrawable.elevation
            strokeWidth = currentMaterialShapeDrawable.strokeWidth
            strokeColor = currentMaterialShapeDrawable.strokeColor
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentBottomSheetBinding.inflate(inflater, container, false)
        // The sheet is forced to STATE_EXPANDED on each show, and this triggers the callback that
        // swaps in the expanded background.
        dialog?.setOnShowListener {
            (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return binding.root
    }

    override fun onDestroy() {
        // The view model is told about the dismissal before the observer is removed and before
        // super.onDestroy runs.
        viewModel.onDismissed()
        lifecycle.removeObserver(lifecycleObserver)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // When there is no dialog or no design bottom sheet view, the method returns without
        // changing the layout.
        val dialog = dialog ?: return
        val bottomSheet =
            dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
                ?: return
        // let the design bottom sheet use the full height
        bottomSheet.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

        val behavior = BottomSheetBehavior.from(bottomSheet)
        // The value from the height callback becomes the peek height, so the collapsed sheet
        // already shows that height.
        view?.height { maxHeight ->
            behavior.peekHeight = maxHeight
            view?.requestLayout() // trigger layout to resize dialog to new height
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleObserver.init(view)
        setupViews()
    }

    override fun popBackStack() {
        // The root fragment counts as one entry. With 2 entries, one is popped and 1 remains. With
        // 1 or 0 entries, closing is left to the view model.
        if (childFragmentManager.backStackEntryCount > 1) {
            childFragmentManager.popBackStackImmediate()
            viewModel.popBackStack()
        } else {
            viewModel.onClosePressed()
        }
    }

    override fun showFragment(clearLastBackStackEntry: Boolean) {
        // popBackStack only queues the pop, unlike popBackStackImmediate, so the count read below
        // still includes the entry being removed.
        if (clearLastBackStackEntry) {
            childFragmentManager.popBackStack()
            viewModel.popBackStack()
        }
        val webContainerFragment = viewModel.model?.createFragment()
        // When there is no model, or the model creates no fragment, nothing is shown.
        if (webContainerFragment != null) {
            // toolbar visibility follows the model and the shown fragment
            if (childFragmentManager.backStackEntryCount == 0) {
                viewModel.model?.isNavigationBarVisible?.let { binding.toolbar.isVisible = it }
                // The collection is tied to this fragment's lifecycleScope. Fragment types other
                // than VasWebViewFragment keep the model's visibility.
                lifecycleScope.launch {
                    val navigationBarVisibility = (webContainerFragment as? VasWebViewFragment)?.isNavigationBarVisible
                    navigationBarVisibility?.collect { navigationBarVisible ->
                        binding.toolbar.isVisible = navigationBarVisible
                    }
                }
            }

            viewModel.model?.title?.let { binding.title.text = it }
            webContainerFragment.view?.layoutParams?.height = viewModel.getContentHeight()
            childFragmentManager.beginTransaction().apply {
                setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                replace(R.id.content, webContainerFragment)
                // Each shown fragment adds exactly one back stack entry, and popBackStack counts
                // these entries.
                addToBackStack(webContainerFragment.javaClass.name)
                // commitAllowingStateLoss does not throw if the state has already been saved, at
                // the cost of possibly losing this transaction on restore.
                commitAllowingStateLoss()
            }
        }
    }

    private fun setupViews() {
        // The same tint goes to both the root and the content root. A null color leaves the theme
        // colors.
        viewModel.model?.backgroundColor?.toInt()?.let { backgroundColor ->
            binding.root.setBackgroundTint(backgroundColor)
            binding.contentRoot.setBackgroundTint(backgroundColor)
        }

        binding.backButton.setOnClickListener {
            val lastFragment = childFragmentManager.fragments.lastOrNull()

            viewModel.onBackPressed(lastFragment)
        }

        binding.closeButton.setOnClickListener {
            viewModel.onClosePressed()
        }

        // The first fragment is shown with the default argument, so no back stack entry is
        // cleared.
        showFragment()

        lifecycleScope.launch {
            // Each emission leads to one popBackStack call, which follows the entry count rules
            // above.
            viewModel.navigateBack.collect {
                popBackStack()
            }
        }

        lifecycleScope.launch {
            viewModel.dismiss.collect {
                // Allowing state loss means a dismiss that arrives after the state has been saved
                // does not throw.
                dismissAllowingStateLoss()
            }
        }

        // These labels are the accessibility descriptions for the icon buttons.
        binding.closeButton.contentDescription = providerRepository.getString { it.bottomSheetCloseButtonLabel }
        binding.backButton.contentDescription = providerRepository.getString { it.bottomSheetBackButtonLabel }

        setupContentTouch()
    }

    // handle interception to enable drag & touch together, here it just stops propagation
    private fun onTouch(v: View, event: MotionEvent): Boolean {
        // On ACTION_DOWN the parent chain is asked not to intercept, so the bottom sheet behavior
        // does not take the drag. ACTION_UP gives interception back.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            else -> {}
        }
        // The event is passed to the view's own onTouchEvent, and returning true marks it as
        // consumed by this listener.
        v.onTouchEvent(event)
        return true
    }
}
