/*
 * Scan view event that carries the BCUiError describing the failure, with event type ALL.
 */
package at.privatra.sdk.bluecodesdk.features.scan

import at.privatra.sdk.bluecodesdk.business.models.BCUiError
import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

internal class BCUiScanViewEventOnError(val errorType: BCUiError) :
    BCUiScanViewEvent(type = BCUiEventType.ALL)
