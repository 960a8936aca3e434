/*
 * Gives a Fragment a delegated property whose value lasts only as long as the fragment's current
 * view. The delegate watches viewLifecycleOwnerLiveData and attaches itself to each new view
 * lifecycle. When that lifecycle is destroyed, it runs the optional callback and drops the cached
 * value, so the next read calls initialise again for the new view.
 */
package at.privatra.sdk.bluecodesdk.presentation.binding

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

fun <T : Any> Fragment.viewLifecycleLazy(

    onDestroyCallback: (() -> Unit)? = null, initialise: () -> T
): ReadWriteProperty<Fragment, T> {
    class ViewLifecycleLazy(fragment: Fragment) : ReadWriteProperty<Fragment, T>, DefaultLifecycleObserver {
        private var lifecycleOwner: LifecycleOwner? = null
        private var cachedValue: T? = null

        init {
            fragment.viewLifecycleOwnerLiveData.observe(fragment) { bindLifecycleOwner(it) }
        }

        /**
         * The delegate detaches from the previous view lifecycle before attaching to the new one,
         * so a recreated view never leaves two registrations that both fire onDestroy.
         */
        private fun bindLifecycleOwner(owner: LifecycleOwner) {
            lifecycleOwner?.lifecycle?.removeObserver(this)
            owner.lifecycle.addObserver(this)
            lifecycleOwner = owner
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            onDestroyCallback?.invoke()
            cachedValue = null
        }

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T = cachedValue ?: initialise().also {
            cachedValue = it
        }

        override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
            cachedValue = value
        }
    }

    return ViewLifecycleLazy(this)
}
