/*
 * Provides a fragment property delegate that builds its value on first read and clears it whenever
 * the fragment's current view lifecycle is destroyed. The delegate follows each new view lifecycle
 * owner, so after a view is torn down the next read calls initialise again.
 */
package at.privatra.sdk.ui.presentation.binding

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate whose value is created lazily and cleared
 * when the fragment's view lifecycle is destroyed.
 */
fun <T> Fragment.viewLifecycleLazy(onDestroy: (() -> Unit)? = null, initialise: () -> T): ReadWriteProperty<Fragment, T> {
    val fragment = this

    return object : ReadWriteProperty<Fragment, T>, DefaultLifecycleObserver {
        private var value: T? = null
        private var lifecycleOwner: LifecycleOwner? = null

        init {
            viewLifecycleOwnerLiveData.observe(fragment) { owner ->
                this.onOwnerChanged(owner)
            }
        }

        private fun onOwnerChanged(owner: LifecycleOwner) {
            // Detaches from the previous view's lifecycle before attaching to the new one, so only
            // the current view's destroy clears the value.
            lifecycleOwner?.lifecycle?.removeObserver(this)
            owner.lifecycle.addObserver(this)
            lifecycleOwner = owner
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            onDestroy?.invoke()
            value = null
        }

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            // A stored null counts as unset, so if initialise returns null it runs again on every
            // read.
            return value ?: initialise().also { value = it }
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
            this.value = value
        }
    }
}
