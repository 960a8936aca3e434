/*
 * A WebPageType carrying the BCCardMenuSectionItem whose page is to be shown.
 */
package at.privatra.sdk.bluecodesdk.business.models

import at.privatra.sdk.token.BCCardMenuSectionItem

internal class WebPageTypeMenu(val menuItem: BCCardMenuSectionItem) : WebPageType()
