package at.privatra.sdk.ui.features.bottomsheet

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * The bottom sheet with this fragment tag was closed.
 */
internal class BottomSheetViewEventOnClose(val tag: String?) : BottomSheetViewEvent(BCUiEventType.INTERNAL)
