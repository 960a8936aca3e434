/*
 * Keeps one splash dialog in a shared field. Show builds it over the activity unless that activity
 * is finishing or already shows it; hide dismisses it and clears the field.
 */
package com.ixlazo.application

import android.app.Activity
import android.app.Dialog
import com.dorvidex.R

/**
 * The launch screen over an activity: a full-screen dialog with the app's launch_screen layout, in the splash
 * theme, that fades out when hidden. One splash per activity; both calls run on the activity's UI thread.
 */
object SplashScreenManager {
  private var splashDialog: Dialog? = null

  fun showSplashScreen(activity: Activity) {
    activity.runOnUiThread {
      val shown = splashDialog
      // A splash owned by another activity does not block this one; the field then points at the
      // new dialog.
      if (activity.isFinishing || (shown?.ownerActivity === activity && shown.isShowing)) return@runOnUiThread
      splashDialog = Dialog(activity, R.style.SplashScreen_SplashTheme).apply {
        setOwnerActivity(activity)
        setContentView(R.layout.launch_screen)
        // Not cancellable, so Back and outside touches leave it up until hideSplashScreen runs.
        setCancelable(false)
        show()
      }
    }
  }

  fun hideSplashScreen(activity: Activity) {
    activity.runOnUiThread {
      val dialog = splashDialog ?: return@runOnUiThread
      // Not dismissed once the activity is destroyed; the field is cleared either way, so a
      // repeated hide returns at once.
      if (dialog.isShowing && !activity.isDestroyed) dialog.dismiss()
      splashDialog = null
    }
  }
}
