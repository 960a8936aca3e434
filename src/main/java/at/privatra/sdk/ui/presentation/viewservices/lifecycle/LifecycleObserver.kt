/*
 * Turns process lifecycle callbacks into a replaying Boolean stream. onStart pushes true and
 * onStop pushes false.
 */
package at.privatra.sdk.ui.presentation.viewservices.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * Whether the app is in the foreground, as the process lifecycle tells it: true once started,
 * false once stopped. Created on the main thread (it registers with the process lifecycle).
 */
internal class LifecycleObserver : DefaultLifecycleObserver {

    /**
     * BehaviorRelay replays the latest value, so a late subscriber gets the current state at once;
     * before the first callback it emits nothing.
     */
    private val foreground = BehaviorRelay.create<Boolean>()

    init {
        // addObserver brings a new observer up to the current state, so if the process is already
        // started, onStart runs during this registration.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun isForeground(): Observable<Boolean> = foreground

    override fun onStart(owner: LifecycleOwner) = foreground.accept(true)

    override fun onStop(owner: LifecycleOwner) = foreground.accept(false)
}
