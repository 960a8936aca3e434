package at.privatra.sdk.token

/**
 * This enum lists available button actions.
 */
enum class BCTutorialButtonAction(
    val value: String
) {
    /**
     * Open URL in an external browser.
     */
    EXTERNAL_BROWSER("externalBrowser"),

    /**
     * Open URL in an in-app browser.
     */
    INTERNAL_BROWSER("internalBrowser"),

    /**
     * Skip the tutorial.
     */
    SKIP("skip"),

    /**
     * Dismiss the tutorial and continue.
     */
    CONTINUE("continueTutorial"),

    /**
     * Show the onboarding tutorial.
     */
    ONBOARDING("onboarding"),

    /**
     * Show the entire tutorial from the beginning.
     */
    RESTART("restart")
}
