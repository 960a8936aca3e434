package at.privatra.sdk.bluecodesdk.business.models

import at.privatra.sdk.token.BCOverlayButton

/**
 * A WebPageType carrying a BCOverlayButton for the card overlay page.
 */
internal class WebPageTypeCardOverlay(val cardOverlayButton: BCOverlayButton) : WebPageType()
