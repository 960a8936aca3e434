package at.privatra.sdk.ui.features.settings

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * A settings entry opens a web page.
 */
class BCUiSettingsViewEventOnLoad(val title: String, val url: String) : BCUiSettingsViewEvent(BCUiEventType.INTERNAL)
