/*
 * Runs a fragment that inflates the footer layout, paints its root in the SDK's blue, and moves a
 * supplied native view into its privatraFooterContent container. The child is read once, when the
 * view is created.
 */
package com.melrinor.privatra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

class RNTPrivatraFooter : Fragment() {

    /**
     * Set before the view is created; later changes are not picked up, since only onViewCreated
     * reads it.
     */
    var customChildView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v =
            inflater.inflate(R.layout.privatra_footer_layout, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The background is set before the early return, so it applies even without a custom
        // child.
        view.setBackgroundResource(at.privatra.sdk.bluecodesdk.R.color.blue_code_blue)
        val child: View = customChildView ?: return
        val rootView = this.view
        val footer: CoordinatorLayout? =
            rootView?.findViewById(R.id.privatraFooterContent)
        (child.getParent() as? ViewGroup)?.removeView(child)
        footer?.addView(child)
    }
}
