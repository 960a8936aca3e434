/*
 * Locked wallet state. By default it has no card id and cannot be cancelled.
 */
package at.privatra.sdk.ui.business.models

internal data class WalletStateLocked(
    val cardId: String? = null,
    val cancellable: Boolean = false,
) : WalletState()
