/*
 * Maps button action strings to enum entries case-insensitively, so "SKIP" gives SKIP; null yields
 * null, and an unmatched string makes first throw NoSuchElementException.
 */
package at.privatra.sdk.token

enum class BCTokenDtoTutorialButtonAction(val value: String) {
    EXTERNAL_BROWSER("externalBrowser"),
    INTERNAL_BROWSER("internalBrowser"),
    SKIP("skip"),
    CONTINUE("continue"),
    ONBOARDING("onboarding"),
    RESTART("restart");

    companion object {
        fun byValue(value: String?): BCTokenDtoTutorialButtonAction? {
            return value?.let {
                entries.first {action ->
                    action.value.equals(value, true)
                }
            }
        }
    }
}
