/*
 * Hands a URL from the bridge to whichever external app resolves ACTION_VIEW for it.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.ContextCompat
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import timber.log.Timber

internal class OpenExternalBrowserHandler(private val context: Context) : EventHandler {
    override suspend fun handle(
        mainContext: NativeJsBridge,
        localContext: NativeJsBridge,
        event: BridgeEvent,
    ): Boolean {
        if (event is BridgeEvent.OpenExternalBrowser) {
            try {
                val uri = Uri.parse(event.externalUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Starting an activity from a Context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK. Without it, the call throws.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(context, intent, null)
            } catch (exception: Exception) {
                // A failure, such as no app resolving the URI, is only logged. The event still
                // counts as handled.
                Timber.e(exception)
            }
            return true
        }

        return false
    }
}
