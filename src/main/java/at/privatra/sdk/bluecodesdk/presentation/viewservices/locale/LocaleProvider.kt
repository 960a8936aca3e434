/*
 * Keeps an activity in the app's chosen locale while it is in the foreground, and returns it to
 * the system locale otherwise. Start and resume both set the first entry of the settings
 * repository's locales, or the BCLanguage default when that entry is null. Pause and stop both
 * switch Lingver to follow the system.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.locale

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.libraries.com.yariksoffice.lingver.Lingver
import at.privatra.sdk.token.BCLanguage

class LocaleProvider(
    private val activity: FragmentActivity
) : DefaultLifecycleObserver {

    /**
     * Uses the existing Lingver instance, initialising it with the application and the preferred
     * locale when getInstance throws.
     */
    private fun getLingver(): Lingver {
        return try {
            Lingver.getInstance()
        } catch (e: Exception) {
            Lingver.init(
                activity.application,
                DependencyProvider.settingsRepository.locales[0] ?: BCLanguage.DEFAULT.locale
            )
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        getLingver().setLocale(activity, DependencyProvider.settingsRepository.locales[0] ?: BCLanguage.DEFAULT.locale)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        getLingver().setLocale(activity, DependencyProvider.settingsRepository.locales[0] ?: BCLanguage.DEFAULT.locale)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        getLingver().setFollowSystemLocale(activity)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        getLingver().setFollowSystemLocale(activity)
    }
}
