package at.privatra.sdk.ui.business.notification

import android.content.Intent
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent

/**
 * Reads back the event stored under "DATA" by broadcastEvent; returns null when extras are missing
 * or hold another type.
 */
fun Intent.toBCUiEvent(): BCUiEvent? =
    extras
        ?.get("DATA")
        as? BCUiEvent
