/*
 * Data-free settings event object of INTERNAL type.
 */
package at.privatra.sdk.ui.features.settings

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

object BCUiSettingsViewEventOnOnboardingClicked : BCUiSettingsViewEvent(BCUiEventType.INTERNAL)
