/*
 * A full-screen dialog that hosts the loading fragment supplied by the registered loading view
 * provider. It asks for a LIGHT indicator in dark mode and a DARK one otherwise. Creating the view
 * throws when no provider or view is available.
 */
package at.privatra.sdk.ui.presentation.views.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.bluecodesdk.injection.KoinComponent
import at.privatra.sdk.ui.presentation.extensions.isDarkMode
import org.koin.android.ext.android.inject

class ProgressDialog : DialogFragment(), KoinComponent {

    private val providerRepository: ProviderRepository by inject()

    companion object {
        fun createInstance(): ProgressDialog {
            return ProgressDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BCUi_Theme_FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.bcui_dialog, container, false)
        // With no context attached, the style falls back to DARK.
        val color = context?.let {
            if (it.isDarkMode()) {
                BCUiLoadingIndicatorStyle.LIGHT
            } else {
                BCUiLoadingIndicatorStyle.DARK
            }
        } ?: BCUiLoadingIndicatorStyle.DARK
        // Throws when the provider is unset or returns null, so a provider must be registered
        // before this dialog is shown.
        val fragment = providerRepository.getLoadingViewProvider()?.getLoadingView(color)
            ?: throw Exception("Loading view provider provider not set!")
        // replace() removes any fragment already in R.id.loadingContainer, and the commit is
        // allowed after state saving.
        if (!fragment.isAdded) {
            childFragmentManager.beginTransaction()
                .replace(R.id.loadingContainer, fragment)
                .commitAllowingStateLoss()
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // The window is sized to match the parent once it exists in onStart.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
}
