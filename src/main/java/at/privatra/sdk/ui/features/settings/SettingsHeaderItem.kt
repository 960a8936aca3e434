/*
 * Header entry of the settings list, holding a display name and a unique id.
 */
package at.privatra.sdk.ui.features.settings

class SettingsHeaderItem(
    val displayName: String,
    val uniqueId: String
) : SettingsItem()
