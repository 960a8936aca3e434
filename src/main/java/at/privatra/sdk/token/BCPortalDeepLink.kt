package at.privatra.sdk.token

/**
 * The portal deeplinks configure where the user should land within the web page.
 *
 * @property portalDeepLink to load when the url is opened via the token
 */
enum class BCPortalDeepLink(val portalDeepLink: String) {

    /**
     * conscious or unconscious user tries to navigate to some hidden / forgotten page
     */
    NONE("home"),

    /**
     * direct entry to the home page
     */
    HOME("home"),
    /**
     * Each constant's portalDeepLink is the path segment loaded in the web page.
     */
    LIMITS("limits"),
    FAQ("faq"),

    /**
     * Terms & conditions link
     */
    TERMS("tos"),
    /**
     * NONE and HOME share "home", so the string alone cannot tell them apart.
     */
    MAP("map"),

    /**
     * Going directly to the transactions tab
     */
    TRANSACTIONS("transactions")

}
