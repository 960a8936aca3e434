/*
 * Carries one-shot requests from a view model to its view through a shared flow that has no
 * replay.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/** A stream of requests a view model raises and its view collects. */
interface ViewRequest<T> {
    val notifications: Flow<T>
}

class ViewRequestImpl<T> : ViewRequest<T> {
    private val requests = MutableSharedFlow<T>(extraBufferCapacity = 16)

    override val notifications: Flow<T> = requests

    fun raise(request: T) {
        // tryEmit never suspends. With no collector the request is simply discarded. With
        // collectors, once 16 requests wait unread, tryEmit returns false and this request is
        // lost.
        requests.tryEmit(request)
    }
}
