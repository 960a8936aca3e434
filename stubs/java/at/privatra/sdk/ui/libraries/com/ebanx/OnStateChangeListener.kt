// Stand-in for the swipe-button library's state listener (the library is not served by a package
// registry); written from its one caller, the payment overlay's confirm button.
package at.privatra.sdk.ui.libraries.com.ebanx

/**
 * Told when the swipe button becomes active (swiped through) or inactive again.
 */
interface OnStateChangeListener {
    fun onStateChange(active: Boolean)
}
