/*
 * Supplies extra card menu setting items. additionalSettingItems can be swapped at any time, and
 * null yields an empty list.
 */
package at.privatra.sdk.bluecodesdk.business.provider

import at.privatra.sdk.bluecodesdk.public_.provider.BCUiSettingsProvider
import at.privatra.sdk.token.BCCardMenuSectionItem

class BCUiSettingsProviderImpl(var additionalSettingItems: List<BCCardMenuSectionItem>? = null) : BCUiSettingsProvider {
    override fun getCustomSettings(): List<BCCardMenuSectionItem> {
        return additionalSettingItems.orEmpty()
    }
}
