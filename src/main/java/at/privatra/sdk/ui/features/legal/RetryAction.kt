/*
 * Each tap launches sync in viewModelScope, so a pending retry is cancelled once the view model is
 * cleared.
 */
package at.privatra.sdk.ui.features.legal

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * The error dialog's retry button: fetches the legal information again.
 */
internal class RetryAction(private val viewModel: BCUiLegalViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.viewModelScope.launch { viewModel.sync() }
    }
}
