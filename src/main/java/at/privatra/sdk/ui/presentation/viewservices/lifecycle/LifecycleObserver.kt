package at.privatra.sdk.ui.presentation.viewservices.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * Whether the older UI's root screen is in the foreground (resumed), as the lifecycle it observes
 * reports it.
 */
internal interface LifecycleObserver : DefaultLifecycleObserver {
    fun isForeground(): Observable<Boolean>
}

internal class LifecycleObserverImpl : LifecycleObserver {
    private val foreground = BehaviorRelay.create<Boolean>()

    override fun isForeground(): Observable<Boolean> = foreground

    override fun onResume(owner: LifecycleOwner) = foreground.accept(true)

    override fun onPause(owner: LifecycleOwner) = foreground.accept(false)
}
