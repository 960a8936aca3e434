/*
 * Shows a legal screen, with a title, text containing clickable links and a confirmation button,
 * all read from a state-backed view model. onCreate sets up dependency injection and the theme. It
 * then forwards the view model's navigation requests to a navigation service, which it tracks for
 * disposal in onDestroy, and attaches a status bar color manager to the lifecycle. onCreateView
 * inflates the layout and picks a transparent or solid background from the settings config.
 * onViewCreated binds the texts and optional page colors and observes the legal value to show or
 * hide the content.
 */
package at.privatra.sdk.ui.features.legal

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import at.privatra.sdk.token.BCLegal
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentLegalBinding
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.booleanVisibility
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationService
import at.privatra.sdk.ui.presentation.viewservices.statusbar.StatusBarColorManager

import io.reactivex.disposables.CompositeDisposable

import org.koin.androidx.viewmodel.ext.android.stateViewModel
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

class BCUiLegalFragmentImpl : BCUiLegalFragment(), KoinComponent {

    /**
     * onCreateView reassigns this to a binding inflated against the real container, and bindViews
     * and updateVisibility read that instance.
     */
    private var binding: BcuiFragmentLegalBinding by viewLifecycleLazy { BcuiFragmentLegalBinding.inflate(layoutInflater, null, false) }

    private val viewModel: BCUiLegalViewModel by stateViewModel()
    private val navigationService: NavigationService by lazy { get<NavigationService> { parametersOf(this) } }
    private val statusBarColorManager: StatusBarColorManager by lazy { get<StatusBarColorManager> { parametersOf(this) } }
    private val settingsRepository: SettingsRepository by lazy { get() }

    private lateinit var disposables: CompositeDisposable

    companion object {
        fun createInstance(): BCUiLegalFragment = BCUiLegalFragmentImpl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate and before the first read of the lazy Koin-backed fields
        // below.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)

        activity?.setTheme(R.style.BCUi_Theme)

        // Created here and disposed in onDestroy, so adding navigationService ties the end of its
        // subscription to this fragment.
        disposables = CompositeDisposable()
        navigationService.subscribeViewRequest(viewModel.navigationRequest)
        disposables.add(navigationService)
        // Registered as a lifecycle observer so the manager reacts to this fragment's lifecycle
        // events.
        lifecycle.addObserver(statusBarColorManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BcuiFragmentLegalBinding.inflate(inflater, container, false)
        // If enableTransparentBackground is true, the root uses the transparent system color and
        // the host shows through; otherwise it uses privatra_white.
        val transparentOrSolidBackgroundColor =
            if (settingsRepository.config.enableTransparentBackground)
                android.R.color.transparent
            else R.color.privatra_white

        binding.legalRootContainer.setBackgroundColorRes(transparentOrSolidBackgroundColor)

        return binding.root
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
    }

    /** Converts a dp value to pixels using the system display density. */
    val Int.dpToPx: Int
        get() = (this * Resources.getSystem().displayMetrics.density).toInt()

    private fun bindViews() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, and each
        // emission rechecks visibility.
        viewModel.legal.observe(viewLifecycleOwner) { updateVisibility(it) }

        /** Title */
        binding.title.text = viewModel.title
        /** Text */
        binding.text.movementMethod = LinkMovementMethod.getInstance()

        // The SPANNABLE buffer keeps the text's spans, and the LinkMovementMethod set above makes
        // its link spans respond to taps.
        binding.text.setText(viewModel.text, TextView.BufferType.SPANNABLE)

        /** Button */
        binding.button.text = viewModel.button

        // If pagePrimaryColor is null, the title and button keep the colors from the layout.
        viewModel.pagePrimaryColor?.toInt()?.let { color ->
            val accentBackground = GradientDrawable().apply {
                setColor(color)
                // For example, 12 dp becomes 24 px at a density of 2.0, and any fraction is
                // dropped by toInt.
                cornerRadius = 12.dpToPx.toFloat()
            }

            binding.title.setTextColor(color)
            binding.button.backgroundTintList = ColorStateList.valueOf(color)
        }

        // This is applied only to the button text, and when the value is null the layout color
        // stays.
        viewModel.pageSecondaryColor?.toInt()?.let { secondColor ->
            binding.button.setTextColor(secondColor)
        }

        binding.button.setOnClickListener { v -> onButtonClick(v) }
    }

    /**
     * A null BCLegal hides both the scroll container and the button, and any non-null value shows
     * them.
     */
    private fun updateVisibility(bcLegal: BCLegal?) {
        /** Container */
        binding.scrollViewContainer.booleanVisibility(bcLegal != null)
        /** Button */
        binding.button.booleanVisibility(bcLegal != null)
    }

    /** Auxiliary methods */
    private fun onButtonClick(view: View) {
        // Navigation is left to the view model, whose navigationRequest stream is subscribed by
        // navigationService in onCreate.
        viewModel.toPinView()
    }
}
