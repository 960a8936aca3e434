/*
 * Scan view event that carries the scanned code text, with event type ALL.
 */
package at.privatra.sdk.bluecodesdk.features.scan

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

internal class BCUiScanViewEventOnScan(val code: String) :
    BCUiScanViewEvent(type = BCUiEventType.ALL)
