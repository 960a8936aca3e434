/*
 * Keeps one foreground flag that is driven by lifecycle callbacks and by hidden changes alike, so
 * whichever event arrives last decides its value.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

/** Whether the SDK's screen is in the foreground: resumed and not hidden. */
class AppLifecycleObserver : DefaultLifecycleObserver {
    // null until the screen's first resume or pause, so collectors see no background that never happened
    private val foreground = MutableStateFlow<Boolean?>(null)

    /**
     * As a StateFlow it skips repeated equal values, and a new collector gets the latest one at
     * once.
     */
    val isForeground: Flow<Boolean> = foreground.filterNotNull()

    override fun onResume(owner: LifecycleOwner) {
        foreground.value = true
    }

    override fun onPause(owner: LifecycleOwner) {
        foreground.value = false
    }

    fun onHiddenChanged(hidden: Boolean) {
        foreground.value = !hidden
    }
}
