package at.privatra.sdk.bluecodesdk.features.webview.common

// Enum representing specific view contexts
internal enum class ViewContextType (val type: String) {
    /**
     * The type strings are the values sent to the web UI. Renaming them changes what the page
     * receives.
     */
    ONBOARDING("onboardingContextType"),
    VAS("miniAppContextType"),

}
