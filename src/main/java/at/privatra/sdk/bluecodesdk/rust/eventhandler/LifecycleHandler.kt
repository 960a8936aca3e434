/*
 * Watches the app's foreground state from construction onward, locking the wrapper when the app is
 * backgrounded and driving the main bridge when it returns. One collector runs the background
 * steps (record whether the pin view must show, lock, drop a pending biometrics activation) before
 * it touches the bridge, so the unlock state pushed afterwards is read after the lock call. On
 * each foreground it pushes host config and pin navigation, then replaces earlier readiness
 * watchers with three new ones that deliver deep links and a merchant suggestion scheme.
 */
package at.privatra.sdk.bluecodesdk.rust.eventhandler

import at.privatra.sdk.bluecodesdk.business.extensions.DeepLink
import at.privatra.sdk.bluecodesdk.business.settings.SettingsRepository
import at.privatra.sdk.bluecodesdk.business.token.BCWrapper
import at.privatra.sdk.bluecodesdk.business.user.UserRepository
import at.privatra.sdk.bluecodesdk.business.viewstate.ViewStateRepository
import at.privatra.sdk.bluecodesdk.injection.DependencyProvider
import at.privatra.sdk.bluecodesdk.presentation.viewservices.lifecylce.AppLifecycleObserver
import at.privatra.sdk.bluecodesdk.rust.BridgeEvent
import at.privatra.sdk.bluecodesdk.rust.BridgeEventHandler
import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * Handles the pin view mount event and reacts to the app moving
 * between foreground and background.
 */
internal class LifecycleHandler constructor(
    private val appLifecycleObserver: AppLifecycleObserver,
    private val viewStateRepository: ViewStateRepository,
    private val wrapper: BCWrapper,
    private val settingsRepository: SettingsRepository,
    private val mainCoroutineScope: CoroutineScope,
    userRepository: UserRepository,
    bridgeEventHandler: BridgeEventHandler,
) : EventHandler {
    /**
     * Jobs started by the latest foreground event; they are cancelled and replaced on every
     * following foreground event.
     */
    private val foregroundJobs = mutableListOf<Job>()

    init {
        mainCoroutineScope.launch {
            appLifecycleObserver.isForeground.collect { isForeground ->
                if (!isForeground) {
                    // This is read before lock() on purpose: an unlocked wrapper sets the flag to
                    // false, while after locking isUnlocked() would no longer tell the two cases
                    // apart.
                    viewStateRepository.pinViewDidMount = !wrapper.isUnlocked()
                    wrapper.lock()
                    // A biometrics activation cut short by backgrounding is abandoned, and
                    // biometrics is switched off rather than left half set up.
                    if (userRepository.activateBiometricsOngoing) {
                        userRepository.activateBiometricsOngoing = false
                        userRepository.useBiometrics = false
                    }
                }
                // With no main bridge, all bridge calls are skipped, but the lock above has
                // already been applied.
                DependencyProvider.bridgeEventHandler.getMainBridgeOrNull()?.let { mainContext ->
                    if (isForeground) {
                        NativeJsBridge.setSdkHostConfig(mainContext.bridge, wrapper.sdkHostConfig.toJson())
                        NativeJsBridge.navigateToPinView(mainContext.bridge)
                        NativeJsBridge.applicationDidEnterForeground(mainContext.bridge)
                        // Cancelling first stops watchers from piling up, and stops deep links
                        // from firing twice, after repeated foreground events.
                        foregroundJobs.forEach { it.cancel() }
                        foregroundJobs.clear()
                        foregroundJobs += mainCoroutineScope.launch {
                            // The filter passes every true emission, so the deep link runs again
                            // each time readiness turns true while this job is alive.
                            viewStateRepository.mainWebViewIsReadyAndVisible.filter { it }.collect {
                                DeepLink.from(settingsRepository.urlScheme).executeDeepLink()
                            }
                        }
                        foregroundJobs += mainCoroutineScope.launch {
                            viewStateRepository.mainWebViewIsReady.filter { it }.collect {
                                settingsRepository.config.merchantSuggestionSchemeJSON?.let {
                                    // Clearing the scheme before sending it means later readiness
                                    // emissions find null and do not send it again.
                                    settingsRepository.clearMerchantSuggestionScheme()
                                    NativeJsBridge.setMerchantSuggestionDeepLink(mainContext.bridge, it)
                                }
                            }
                        }
                        foregroundJobs += mainCoroutineScope.launch {
                            viewStateRepository.mainWebViewIsReadyAndVisible.filter { it }.collect {
                                DeepLink.from(settingsRepository.config.remotePushNotification).executeDeepLink()
                            }
                        }
                    } else {
                        // App went to background
                        if (!settingsRepository.allowResumeOnboarding && !settingsRepository.allowResumeMiniApp) {
                            bridgeEventHandler.handleEvent(mainContext, BridgeEvent.CloseBottomSheet)
                        }
                        NativeJsBridge.applicationWillEnterBackground(mainContext.bridge)
                        NativeJsBridge.setSdkUnlocked(mainContext.bridge, wrapper.isUnlocked())
                    }
                }
            }
        }
    }

    /**
     * Returns true only for PinViewDidMount; every other event gives false and is left unhandled
     * here.
     */
    override suspend fun handle(mainContext: NativeJsBridge, localContext: NativeJsBridge, event: BridgeEvent): Boolean {
        return when (event) {
            is BridgeEvent.PinViewDidMount -> {
                viewStateRepository.pinViewDidMount = true
                true
            }
            else -> false
        }
    }
}
