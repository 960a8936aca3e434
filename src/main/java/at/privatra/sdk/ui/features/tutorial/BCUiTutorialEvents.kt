/*
 * Events the tutorial view model posts; the browser events carry the URL, and the internal one
 * also carries the button title, which may be null.
 */
package at.privatra.sdk.ui.features.tutorial

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

// The tutorial's events.

class BCUiTutorialEventOnInternalBrowser(val title: String?, val url: String) : BCUiTutorialEvent(BCUiEventType.INTERNAL)

class BCUiTutorialEventOnExternalBrowser(val url: String) : BCUiTutorialEvent(BCUiEventType.INTERNAL)

object BCUiTutorialEventOnOnboarding : BCUiTutorialEvent(BCUiEventType.INTERNAL)

object BCUiTutorialEventOnSkip : BCUiTutorialEvent(BCUiEventType.INTERNAL)
