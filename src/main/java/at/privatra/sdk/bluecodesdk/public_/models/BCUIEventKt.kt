/*
 * Pulls a BCUiEvent out of an Intent's extras under its fixed key.
 */
package at.privatra.sdk.bluecodesdk.public_.models

import android.content.Intent

fun Intent.toBCUiEvent(): BCUiEvent? {
    // Null when there are no extras, the key is absent, or the value isn't a BCUiEvent.
    return extras?.get(BCUiEvent.EXTRAS_KEY) as? BCUiEvent
}
