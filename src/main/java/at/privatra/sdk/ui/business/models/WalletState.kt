/*
 * Internal to the module; the unlocked state carries no data, so one object serves.
 */
package at.privatra.sdk.ui.business.models

/**
 * Whether the wallet is unlocked or waits for the PIN ([WalletStateLocked]).
 */
internal sealed class WalletState

internal object WalletStateUnlocked : WalletState()
