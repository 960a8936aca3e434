/*
 * Combines a resumed flag, set by the lifecycle or by hidden changes, with the view's window focus
 * into PAUSED, FOCUSED or NOT_FOCUSED, and writes the result on every change. Nothing is written
 * until init supplies the view, and nothing after onDestroy clears it.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce

import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository.ViewState

/** Writes the lifecycle and window focus of one view into the ViewStateRepository, keyed by the view's id. */
internal class ViewLifecycleObserver(private val viewStateRepository: ViewStateRepository) : DefaultLifecycleObserver {
    private var view: View? = null
    private var resumed = false

    /**
     * Held in a field so that the same listener instance can be removed in onDestroy.
     */
    private val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { update() }

    fun init(view: View) {
        this.view = view
        view.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
        update()
    }

    override fun onResume(owner: LifecycleOwner) {
        resumed = true
        update()
    }

    override fun onPause(owner: LifecycleOwner) {
        resumed = false
        update()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Methods of a ViewTreeObserver that is no longer alive throw IllegalStateException, hence
        // the isAlive check.
        view?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnWindowFocusChangeListener(focusListener)
        view = null
    }

    fun onHiddenChanged(hidden: Boolean) {
        resumed = !hidden
        update()
    }

    private fun update() {
        val view = view ?: return
        // A view that is not resumed is PAUSED whatever its focus; a resumed view whose window
        // lacks focus is NOT_FOCUSED.
        val state = when {
            !resumed -> ViewState.PAUSED
            view.hasWindowFocus() -> ViewState.FOCUSED
            else -> ViewState.NOT_FOCUSED
        }
        // Keyed by view.id, so two observed views with the same id overwrite each other's state.
        viewStateRepository.updateViewState(view.id, state)
    }
}
