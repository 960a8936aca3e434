/*
 * Shows a single tutorial page inside a parent tutorial fragment. createInstance puts a
 * BCTutorialPage into the fragment arguments. onViewCreated reads the page back, passes it to
 * TutorialPageViewModel.init, and then fills the image, title, message, text colors and up to two
 * buttons from that view model. Button clicks go to the parent fragment's BCUiTutorialViewModel,
 * so this fragment must be hosted by a parent fragment that provides it.
 */
package at.privatra.sdk.ui.features.tutorial.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import at.privatra.sdk.token.BCTutorialPage
import at.privatra.sdk.ui.R
import at.privatra.sdk.bluecodesdk.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.databinding.BcuiFragmentTutorialPageBinding
import at.privatra.sdk.bluecodesdk.public_.views.base.BCUiBaseFragment
import at.privatra.sdk.ui.features.tutorial.BCUiTutorialViewModel
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.binding.viewLifecycleLazy
import at.privatra.sdk.ui.presentation.extensions.loadInto
import at.privatra.sdk.ui.presentation.extensions.setBackgroundColorRes
import at.privatra.sdk.ui.presentation.views.button.Button

import com.bumptech.glide.Glide

import io.reactivex.disposables.CompositeDisposable

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ext.android.stateViewModel

internal class TutorialPageFragment : BCUiBaseFragment(), KoinComponent {

    /**
     * The binding is tied to the view lifecycle. onCreateView replaces the lazily inflated default
     * with one inflated against the real container.
     */
    private var binding by viewLifecycleLazy { BcuiFragmentTutorialPageBinding.inflate(layoutInflater, null, false) }
    private val pageViewModel: TutorialPageViewModel by stateViewModel()
    /**
     * Created in onCreate and disposed in onDestroy. Because it is lateinit, any access before
     * onCreate throws.
     */
    private lateinit var disposables: CompositeDisposable

    // View model shared with the hosting tutorial fragment
    private val parentViewModel: BCUiTutorialViewModel by lazy { requireParentFragment().getViewModel<BCUiTutorialViewModel>() }

    private val settingsRepository by inject<SettingsRepository>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection is initialised before super.onCreate, so the injected dependencies are set up
        // before the base fragment's creation runs.
        InjectionModules.init(requireContext())
        super.onCreate(savedInstanceState)
        activity?.setTheme(R.style.BCUi_Theme)
        disposables = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BcuiFragmentTutorialPageBinding.inflate(inflater, container, false)
        // A transparent background is used when the SDK config enables it; otherwise the page is
        // white.
        val backgroundColor: Int = if (settingsRepository.config.enableTransparentBackground) {
            android.R.color.transparent
        } else {
            R.color.privatra_white
        }
        binding.tutorialPageRootContainer.setBackgroundColorRes(backgroundColor)
        return binding.root
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there are no arguments, init is skipped and the view model keeps its current values,
        // which may all be null. If there are arguments but no page, an exception is thrown.
        arguments?.let { bundle ->
            val tutorialPage: BCTutorialPage = bundle.getParcelable(EXTRA_TUTORIAL_PAGE)
                    ?: throw Exception("Tutorial page not set!")
            pageViewModel.init(tutorialPage)
        }

        pageViewModel.imageUrl?.let {
            Glide.get(requireContext()).loadInto(it, binding.image)
        }

        binding.title.text = pageViewModel.title
        binding.message.text = pageViewModel.message
        // Blue is the default title color. A titleColor from the page, applied next, overrides it.
        binding.title.setTextColor(ContextCompat.getColor(requireContext(), R.color.privatra_blue))

        pageViewModel.titleColor?.let { color ->
            binding.title.setTextColor(color)
        }

        pageViewModel.textColor?.let { color ->
            binding.message.setTextColor(color)
        }

        // The container is cleared so that it holds only the buttons added below for this page.
        binding.buttonContainer.removeAllViews()

        // The secondary button is added first, so it comes before the primary button in the
        // container. It uses the CANCEL style and only the page's font color.
        pageViewModel.secondaryButton?.let { button ->
            val buttonModel = BCUiDialogModel.ActionModel(button.title, BCUiDialogModel.ActionModel.Type.CANCEL)
            buttonModel.action = { parentViewModel.onButtonClicked(button) }
            val buttonView = Button.createInstance(requireContext(), buttonModel, button.fontColor)
            binding.buttonContainer.addView(buttonView)
        }

        pageViewModel.primaryButton?.let { button ->
            val buttonModel = BCUiDialogModel.ActionModel(button.title, BCUiDialogModel.ActionModel.Type.PRIMARY)
            buttonModel.action = { parentViewModel.onButtonClicked(button) }
            // Unlike the secondary button, the primary button also takes the page's background
            // color.
            val buttonView = Button.createInstance(requireContext(), buttonModel, button.fontColor, button.backgroundColor)
            binding.buttonContainer.addView(buttonView)
        }
    }

    companion object {
        private const val EXTRA_TUTORIAL_PAGE = "EXTRA_TUTORIAL_PAGE"

        /**
         * The page is stored under EXTRA_TUTORIAL_PAGE, where onViewCreated expects it. The Bundle
         * is sized for that one entry.
         */
        fun createInstance(tutorialPage: BCTutorialPage): TutorialPageFragment {
            val bundle = Bundle(1).apply {
                putParcelable(EXTRA_TUTORIAL_PAGE, tutorialPage)
            }
            return TutorialPageFragment().apply {
                arguments = bundle
            }
        }
    }
}
