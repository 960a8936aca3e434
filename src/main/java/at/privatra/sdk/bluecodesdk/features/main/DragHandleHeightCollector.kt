/*
 * Resizes the fragment's drag handle view to each emitted height, converted with toDevicePx.
 */
package at.privatra.sdk.bluecodesdk.features.main

import at.privatra.sdk.bluecodesdk.rust.extenstions.toDevicePx
import kotlinx.coroutines.flow.FlowCollector

internal class DragHandleHeightCollector(
    private val fragment: MainFragment
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        fragment.binding.dragHandleView.let {
            val layoutParams = it.layoutParams
            layoutParams.height = value.toDevicePx
            // Reassigning the params makes the view request a new layout with the new height.
            it.layoutParams = layoutParams
        }
    }
}
