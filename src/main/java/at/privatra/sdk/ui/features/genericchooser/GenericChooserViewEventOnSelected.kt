package at.privatra.sdk.ui.features.genericchooser

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * The entry at this index was chosen.
 */
class GenericChooserViewEventOnSelected(val index: Int) : GenericChooserViewEvent(BCUiEventType.INTERNAL)
