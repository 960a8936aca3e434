package com.ixlazo.application

import android.app.Activity
import android.app.Dialog
import com.dorvidex.R

/**
 * The launch screen over an activity: a full-screen dialog with the app's launch_screen layout, in the splash
 * theme, that fades out when hidden. One splash at a time; both calls run on the activity's UI thread.
 */
object SplashScreenManager {
  private var splashDialog: Dialog? = null

  fun showSplashScreen(activity: Activity) {
    activity.runOnUiThread {
      if (activity.isFinishing || splashDialog?.isShowing == true) return@runOnUiThread
      splashDialog = Dialog(activity, R.style.SplashScreen_SplashTheme).apply {
        setContentView(R.layout.launch_screen)
        setCancelable(false)
        show()
      }
    }
  }

  fun hideSplashScreen(activity: Activity) {
    activity.runOnUiThread {
      val dialog = splashDialog ?: return@runOnUiThread
      if (dialog.isShowing && !activity.isDestroyed) dialog.dismiss()
      splashDialog = null
    }
  }
}
