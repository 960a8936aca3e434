/*
 * Checks that Material widgets inside a ConstraintLayout can be created and shown in a Robolectric
 * activity under the app's theme. A missing theme attribute or unlinked resource then fails here
 * as an inflation error. The bottom sheet dialog wraps the content in its library's own layout.
 */
package com.dorvidex

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app theme and the Material and constraintlayout resources that aapt links. */
@RunWith(RobolectricTestRunner::class)
class AppThemeTest {
    @Test
    fun materialWidgetsInflateUnderTheAppTheme() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val content = ConstraintLayout(activity).apply {
            addView(MaterialButton(activity))
            addView(MaterialCardView(activity))
        }
        val sheet = BottomSheetDialog(activity).apply { setContentView(FrameLayout(activity).apply { addView(content) }) }
        sheet.show()
        // The sheet container is found by the library's id only if that wrapping layout inflated
        // and the dialog showed.
        assertNotNull(sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet))
    }
}
