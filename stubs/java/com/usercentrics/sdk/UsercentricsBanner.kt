// Stand-in for the Usercentrics consent SDK (com.usercentrics.sdk, not served): the consent banner, a plain dialog
// whose two buttons record the choice and answer the caller; dismissed without a choice, it answers null.
package com.usercentrics.sdk

import android.app.Activity
import android.app.AlertDialog

class UsercentricsBanner(private val activity: Activity, private val settings: BannerSettings? = null) {
    fun showFirstLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) = show("Privacy settings", callback)

    fun showSecondLayer(callback: (UsercentricsConsentUserResponse?) -> Unit) = show("Privacy details", callback)

    private fun show(title: String, callback: (UsercentricsConsentUserResponse?) -> Unit) {
        val sdk = Usercentrics.getInstance()
        var answered = false
        fun answer(choice: UsercentricsUserInteraction?) {
            if (answered) return
            answered = true
            if (choice != null) sdk.userInteraction = choice
            callback(choice?.let { UsercentricsConsentUserResponse(it, sdk.controllerId) })
        }
        // Both layers are one plain two-button dialog. The SDK shows its own banner with
        // per-service choices.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setPositiveButton("Accept all") { _, _ -> answer(UsercentricsUserInteraction.ACCEPT_ALL) }
            .setNegativeButton("Deny all") { _, _ -> answer(UsercentricsUserInteraction.DENY_ALL) }
            .setOnDismissListener { answer(null) }
            .show()
    }
}
