/*
 * Splits a request stream into a read side for view services and a raise side kept by the view
 * model.
 */
package at.privatra.sdk.ui.presentation.viewservices

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

/**
 * A stream of requests (navigation, messages, permissions) that a view model raises and a view
 * service, bound to the screen, carries out.
 */
interface ViewRequest<T : Any> {
    val notifications: Observable<T>
}

class ViewRequestImpl<T : Any> : ViewRequest<T> {
    /**
     * PublishRelay gives each request only to current subscribers, without replay, so a request
     * raised before subscription is lost.
     */
    private val requests = PublishRelay.create<T>()

    override val notifications: Observable<T> = requests

    fun raise(request: T) {
        requests.accept(request)
    }
}
