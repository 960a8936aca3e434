/*
 * Hosts a stack of child fragments inside a Material bottom sheet dialog, with
 * BottomSheetViewModel making the navigation decisions. Back presses, back-button taps and close
 * taps go to the view model, which answers through its navigateBack and dismiss streams; these
 * streams then drive popBackStack or dismissal here. onViewCreated reads the model from the
 * arguments, shows the view model's initial content and subscribes the streams into disposables,
 * which are created in onCreate and disposed in onDestroy. showFragment and popBackStack change
 * the child fragment manager's back stack and the view model's stack together, so the two stay in
 * step.
 */
package at.privatra.sdk.ui.features.bottomsheet

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BottomSheetModel
import at.privatra.sdk.bluecodesdk.databinding.BcuiFragmentBottomSheetBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.height
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import io.reactivex.disposables.CompositeDisposable
import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.androidx.viewmodel.scope.emptyState

/**
 * A [BottomSheetDialogFragment] that interacts with the [BottomSheetViewModel].
 */
internal class BottomSheetFragmentImpl : BottomSheetFragment(), KoinComponent {

    /**
     * Holds a placeholder binding inflated without a parent; onCreateView overwrites it with one
     * inflated against the container.
     */
    private var binding by viewLifecycleLazy { BcuiFragmentBottomSheetBinding.inflate(layoutInflater, null, false) }

    /**
     * Created in onCreate and disposed in onDestroy, so bindViewModel can only add subscriptions
     * between those two calls.
     */
    private lateinit var disposables: CompositeDisposable

    private val viewModel by stateViewModel<BottomSheetViewModel>(state = emptyState())

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, ahead of any step in this fragment's lifecycle that resolves
        // dependencies such as viewModel.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)
        // The style must be set here, because onCreateDialog reads it back through theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BCUi_Theme_BottomSheetDialogStyle)

        disposables = CompositeDisposable()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) = object : BottomSheetDialog(
        requireContext(),
        theme
    ) {

        // Dismissal is left to the view model, which answers through navigateBack or dismiss.
        override fun onBackPressed() {
            viewModel.onBackPressed()
        }
    }.apply {

        // A tap outside the sheet does not cancel the dialog.
        setCanceledOnTouchOutside(false)

        // Once the sheet is expanded its background is replaced by a shaped drawable.
        behavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // This runs on every expansion, and each time a fresh shaped drawable replaces the
            // sheet background.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    val contextThemeWrapper = this@BottomSheetFragmentImpl.context
                    val shapeAppearanceModel = ShapeAppearanceModel.builder(
                        contextThemeWrapper,
                        0, // Default appearance
                        R.style.BCUi_ShapeAppearanceOverlay_BottomSheet // Custom appearance
                    ).build()

                    // The cast needs a MaterialShapeDrawable background; after the first swap the
                    // background is the drawable built below, so later expansions still pass.
                    val oldBottomSheetDrawable = bottomSheet.background as MaterialShapeDrawable

                    // Create the drawable
                    val newMaterialShapeDrawable = MaterialShapeDrawable(shapeAppearanceModel).apply {
                        // Initialize colors
                        initializeElevationOverlay(this@BottomSheetFragmentImpl.context)
                        // Copying fill, tint, elevation and stroke changes only the shape and
                        // keeps the sheet's look.
                        fillColor = oldBottomSheetDrawable.fillColor
                        tintList = oldBottomSheetDrawable.tintList
                        elevation = oldBottomSheetDrawable.elevation
                        strokeWidth = oldBottomSheetDrawable.strokeWidth
                        strokeColor = oldBottomSheetDrawable.strokeColor
                    }

                    ViewCompat.setBackground(bottomSheet, newMaterialShapeDrawable)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // do nothing
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = BcuiFragmentBottomSheetBinding.inflate(inflater, container, false)
        // When the dialog is shown, the sheet opens fully expanded instead of at its peek height.
        dialog?.setOnShowListener { expandSheet(it) }
        return binding.root
    }

    override fun onDestroy() {
        // The view model is told about the dismissal before the subscriptions are dropped.
        viewModel.onDismissed()
        disposables.dispose()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // There is no dialog when the fragment is not shown as one, so the sheet setup is skipped.
        if (dialog == null)
            return

        // This is the Material dialog's sheet container; it is stretched to full height, and if it
        // cannot be found the method returns.
        val behavior = dialog?.findViewById<View>(
            R.id.design_bottom_sheet
        )?.run {
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            BottomSheetBehavior.from(this)
        } ?: return

        // The peek height is set to the measured height of the fragment's view.
        view?.height { dialogHeight ->
            behavior.peekHeight = dialogHeight

            // measure the view again after the peek height changed
            view?.requestLayout()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViewModel()
    }

    private fun bindViewModel() {

        // createInstance always puts the model into the arguments; if the arguments are present
        // but hold no model, this throws.
        arguments?.run {
            val extraModel = getParcelable<BottomSheetModel>(EXTRA_MODEL)
                ?: throw Exception("Bottom sheet model no set!")
            viewModel.initialize(extraModel)
        }

        disposables.add(
            viewModel.title subscribeMain
                this::setTitleText
        )

        binding.backButton.setOnClickListener(this::onBackClicked)
        binding.closeButton.setOnClickListener(this::onCloseClicked)

        // The initial content is pushed with no title and becomes the first back stack entry,
        // which popBackStack never pops.
        viewModel.content
            ?.run {
                showFragment(
                    title = null,
                    content = this
                )
            }

        disposables.add(
            viewModel.navigateBack subscribeMain
                this::onNavigateBack
        )

        disposables.add(
            viewModel.dismiss subscribeMain
                this::onDismissRequested
        )

        setupTouchListener()
    }

    private fun setupTouchListener() {
        binding.content
            .setOnTouchListener(this::consumeTouch)
    }

    /**
     * On ACTION_DOWN the parent is told not to intercept touches, so touches on the content are
     * not taken by the sheet's dragging; ACTION_UP lifts that. Returning true consumes every event
     * after the view has handled it.
     */
    private fun consumeTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        v.onTouchEvent(event)
        return true
    }

    override fun showFragment(title: String?, content: Fragment, clearLastBackStackEntry: Boolean) {
        // avoid multiple navigation calls
        val contentClassName = content::class.java.name
        val fragmentAlreadyOpen = (0 until childFragmentManager.backStackEntryCount).any {
            childFragmentManager.getBackStackEntryAt(it).name == contentClassName
        }
        if (fragmentAlreadyOpen) return

        if (clearLastBackStackEntry) {
            // The top entry is popped in both the fragment manager and the view model, so the new
            // content replaces it instead of stacking on it.
            childFragmentManager.popBackStack()
            viewModel.popBackStack()
        }

        viewModel.update(title, content)

        // A freshly created fragment usually has no view yet, in which case this line changes
        // nothing.
        content.view?.layoutParams?.height = viewModel.contentHeight

        childFragmentManager.beginTransaction().apply {
            replace(R.id.content, content)
            addToBackStack(content.javaClass.name)
            // The commit does not throw after state has been saved, but the transaction may be
            // lost if state is restored.
            commitAllowingStateLoss()
        }
    }

    override fun popBackStack() {
        // the first back stack entry is never popped, the sheet is dismissed instead
        if (childFragmentManager.backStackEntryCount > 1) {
            // The pop runs immediately, so fragments.lastOrNull() already returns the new top
            // fragment. For example, with 2 entries the stack drops to 1; with 1 entry the sheet
            // is dismissed.
            childFragmentManager.popBackStackImmediate()
            // sync back stack with viewmodel
            viewModel.popBackStack(childFragmentManager.fragments.lastOrNull())
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun onBackClicked(v: View) = viewModel.onBackPressed()

    private fun onCloseClicked(v: View) = viewModel.onClosePressed()

    private fun onDismissRequested(d: Unit) = dismissAllowingStateLoss()

    private fun onNavigateBack(d: Unit) = popBackStack()

    private fun setTitleText(t: String?) {
        binding.title.text = t
    }

    private fun expandSheet(dialog: DialogInterface) {
        (this.dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {

        private const val EXTRA_MODEL = "EXTRA_MODEL"

        /**
         * Creates a new instance of this fragment.
         * @param model the dialog model
         */
        fun createInstance(model: BottomSheetModel): BottomSheetFragment =
            BottomSheetFragmentImpl()
                .apply {
                    // The bundle is sized for its single entry, the model.
                    arguments = Bundle(1)
                        .apply {
                            putParcelable(EXTRA_MODEL, model)
                        }
                }
    }
}
