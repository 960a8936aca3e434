/*
 * Builds the loading-indicator fragment, whose look depends on a style stored in its arguments
 * bundle. createInstance puts the style into the bundle, and onCreateView reads it back to inflate
 * the light or dark layout, falling back to dark when no usable style is found.
 */
package at.privatra.sdk.ui.features.loader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.InjectionModules
import at.privatra.sdk.bluecodesdk.injection.KoinComponent

internal class BCUiLoadingFragmentImpl : BCUiLoadingFragment(), KoinComponent {

    override fun onCreate(savedInstanceState: Bundle?) {
        // wire up dependency injection
        InjectionModules.init(this.requireContext())
        // Injection modules are set up with the context before super.onCreate runs, so they are
        // ready before the base fragment's creation logic.
        super.onCreate(savedInstanceState)
        // The theme is applied to the host activity and skipped when the fragment has none.
        activity?.setTheme(R.style.BCUi_Theme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The safe cast yields null when the argument is missing or of another type, and that null
        // selects the dark layout.
        val style = arguments?.getSerializable(EXTRA_STYLE) as? BCUiLoadingIndicatorStyle
        return when (style) {
            BCUiLoadingIndicatorStyle.LIGHT -> inflater.inflate(R.layout.bcui_fragment_loading_light, container, false)
            BCUiLoadingIndicatorStyle.DARK, null -> inflater.inflate(R.layout.bcui_fragment_loading_dark, container, false)
        }
    }

    companion object {
        private const val EXTRA_STYLE = "EXTRA_STYLE"

        fun createInstance(style: BCUiLoadingIndicatorStyle): BCUiLoadingFragment {
            val fragment = BCUiLoadingFragmentImpl()

            val args = Bundle(1)
            args.putSerializable(EXTRA_STYLE, style)
            fragment.arguments = args

            return fragment
        }
    }
}
