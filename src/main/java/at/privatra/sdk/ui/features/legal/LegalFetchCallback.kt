/*
 * Adapts the legal sync into a function: each call hands the given result callback straight to
 * syncLegal on the view model's token manager.
 */
package at.privatra.sdk.ui.features.legal

import at.privatra.sdk.token.BCLegal
import at.privatra.sdk.token.BCTokenManager

/**
 * Fetches the legal information through the view model's token manager, answering the given callback.
 */
internal class LegalFetchCallback(private val viewModel: BCUiLegalViewModel) :
    (BCTokenManager.BCTokenResultCallback<BCLegal>) -> Unit {

    override fun invoke(callback: BCTokenManager.BCTokenResultCallback<BCLegal>) {
        viewModel.tokenManager.syncLegal(callback)
    }
}
