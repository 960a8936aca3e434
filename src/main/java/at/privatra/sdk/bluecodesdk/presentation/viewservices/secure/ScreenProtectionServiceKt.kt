@file:JvmName("ScreenProtectionServiceKt")

package at.privatra.sdk.bluecodesdk.presentation.viewservices.secure

import android.app.Dialog
import android.view.WindowManager

import at.privatra.sdk.bluecodesdk.injection.DependencyProvider

fun Dialog.setScreenProtection() {
    val settingsRepository = DependencyProvider.settingsRepository
    // Add screen protection only if not running in test environment
    if (!settingsRepository.isTestEnvironment) {
        // The window is null for a dialog with no window yet; then nothing is set.
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
