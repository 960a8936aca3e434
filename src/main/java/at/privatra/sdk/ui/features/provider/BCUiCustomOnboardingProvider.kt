package at.privatra.sdk.ui.features.provider

import java.io.Serializable

/**
 * Adds extra onboarding functionality.
 */
interface BCUiCustomOnboardingProvider : Serializable {
    /**
     * Name of the URL parameter.
     */
    val customOnboardingUrlParam: String

    /**
     * Onboarding interceptor.
     *
     * @param isInitialSetup true for the initial setup
     * @param completed callback to be invoked once the interceptor ends processing.
     * The default implementation completes with true right away.
     */
    fun getCustomOnboardingInterceptor(
        isInitialSetup: Boolean,
        completed: (Boolean) -> Unit,
    ) {
        // The default calls completed(true) before returning, whatever isInitialSetup is.
        // Overrides may call it later from their own callback.
        completed(true)
    }
}
