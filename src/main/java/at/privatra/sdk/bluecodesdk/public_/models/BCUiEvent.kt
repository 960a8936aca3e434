package at.privatra.sdk.bluecodesdk.public_.models

import java.io.Serializable

/**
 * A base class for all events - used internally.
 */
abstract class BCUiEvent(internal val eventType: BCUiEventType = BCUiEventType.INTERNAL) : Serializable {
    /**
     * Implemented by each concrete event subclass.
     */
    abstract val actionName: String

    companion object {
        /**
         * Intent extras key under which toBCUiEvent looks up the event.
         */
        const val EXTRAS_KEY = "DATA"
    }
}
