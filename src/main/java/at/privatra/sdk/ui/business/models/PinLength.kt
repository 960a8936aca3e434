/*
 * Two fixed PIN lengths, picked from a raw count.
 */
package at.privatra.sdk.ui.business.models

/**
 * The number of PIN digits the token engine expects.
 */
sealed class PinLength(val length: Int) {
    companion object {
        /**
         * Only 6 gives Pin6; any other count, such as 4, 5 or 0, gives Pin4.
         */
        fun initialize(length: Int): PinLength = if (length == Pin6.length) Pin6 else Pin4
    }
}

object Pin4 : PinLength(4)

object Pin6 : PinLength(6)
