/*
 * Sealed base for settings list entries, of which SettingsHeaderItem is one.
 */
package at.privatra.sdk.ui.features.settings

sealed class SettingsItem
