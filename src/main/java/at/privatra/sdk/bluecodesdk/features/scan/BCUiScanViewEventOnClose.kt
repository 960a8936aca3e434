/*
 * Singleton event for closing the scan view, with event type ALL.
 */
package at.privatra.sdk.bluecodesdk.features.scan

import at.privatra.sdk.bluecodesdk.public_.models.BCUiEventType

internal object BCUiScanViewEventOnClose : BCUiScanViewEvent(type = BCUiEventType.ALL)
