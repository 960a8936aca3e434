package at.privatra.sdk.ui.presentation.extensions

import at.privatra.sdk.token.BCCardMenu

/**
 * Returns true if neither the wallet section nor any card section has items.
 */
fun BCCardMenu.isNullOrEmpty(): Boolean {
    // A null wallet section or a null card section list counts as empty; an empty card section
    // list also passes the all() check.
    return walletSection?.items.isNullOrEmpty() &&
        cardSection?.all { it.items.isNullOrEmpty() } ?: true
}
