package at.privatra.sdk.ui.features.card

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

/**
 * Event containing the m-commerce token and the barcode
 */
internal class BCUICardViewEventOnMCommerceSuccess(val token: String = "", val barcode: String) : BCUiCardViewEvent(BCUiEventType.INTERNAL)
