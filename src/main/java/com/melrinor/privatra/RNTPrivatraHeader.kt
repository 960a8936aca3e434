/*
 * Runs a fragment that inflates the header layout, paints its root in the SDK's green, sets its
 * height and moves a supplied native view into its privatraHeaderContent container. Height and
 * child are read once, when the view is created, so both must be set before then.
 */
package com.melrinor.privatra

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

class RNTPrivatraHeader : Fragment() {

    /**
     * Read only in onViewCreated; a view set later is not added.
     */
    var customChildView: View? = null

    /**
     * In pixels, as layout params take them; the default of 0 leaves the header with no height.
     */
    var headerHeight: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v =
            inflater.inflate(R.layout.privatra_header_layout, container, false)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundResource(at.privatra.sdk.bluecodesdk.R.color.blue_code_green)
        // Assumes the inflated view already has layout params; a height of 0 hides the header
        // until a height is set.
        view.layoutParams.height = headerHeight
        // Background and height are already applied here, so a header without a child still gets
        // its color and size.
        val child: View = customChildView ?: return
        val rootView = this.view
        val header: CoordinatorLayout? =
            rootView?.findViewById(R.id.privatraHeaderContent)
        // Forces the child to exactly the header height, keeping its last measured width, which is
        // 0 if it was never measured.
        child.measure(
            View.MeasureSpec.makeMeasureSpec(
                child.getMeasuredWidth(),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(headerHeight, View.MeasureSpec.EXACTLY)
        )
        (child.getParent() as? ViewGroup)?.removeView(child)
        header?.addView(child)
    }
}
