/*
 * Wraps one card menu section item as a cell row.
 */
package at.privatra.sdk.ui.features.settings

import at.privatra.sdk.token.BCCardMenuSectionItem

class SettingsCellItem(
    val sectionItem: BCCardMenuSectionItem
) : SettingsItem()
