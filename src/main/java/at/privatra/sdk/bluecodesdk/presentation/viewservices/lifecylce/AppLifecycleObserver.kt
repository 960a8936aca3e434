package at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.Flow

/** Whether the SDK's screen is in the foreground: resumed and not hidden. */
class AppLifecycleObserver : DefaultLifecycleObserver {
    private val foreground = MutableStateFlow(false)

    val isForeground: Flow<Boolean> = foreground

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
