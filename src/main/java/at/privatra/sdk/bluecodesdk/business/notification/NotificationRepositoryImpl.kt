/*
 * Sends each posted UI event as an in-process local broadcast and keeps a flow of tracking events
 * for collectors.
 */
package at.privatra.sdk.bluecodesdk.business.notification

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEvent
import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventDto

import kotlinx.coroutines.flow.MutableSharedFlow

internal class NotificationRepositoryImpl(private val context: Context) : NotificationRepository {
    override fun post(event: BCUiEvent) {
        // The event's actionName becomes the Intent action, and the event itself is put under the
        // "DATA" extra.
        val i: Intent = Intent(event.actionName).putExtra("DATA", event)
        LocalBroadcastManager.getInstance(context).sendBroadcast(i)
    }

    override val event = MutableSharedFlow<TrackingEventDto>()
}
