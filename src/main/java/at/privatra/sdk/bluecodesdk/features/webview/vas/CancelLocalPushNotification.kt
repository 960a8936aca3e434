/*
 * Relays a request from the VAS web view to cancel a local push notification: the JSON string is
 * parsed into a DTO, turned back into JSON and sent to NativeJsBridge over the view model's main
 * bridge.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.CancelLocalPushNotificationDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.tryFromJsonToClass
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class CancelLocalPushNotification(
    private val json: String,
    private val model: VasWebViewViewModel
) {
    suspend fun execute() {
        // When tryFromJsonToClass returns null, nothing is sent; re-serializing the DTO means only
        // the fields it holds reach the bridge.
        json.tryFromJsonToClass(CancelLocalPushNotificationDto::class.java)?.let {
            NativeJsBridge.requestCancelLocalPushNotification(
                bridge = model.bridgeEventHandler.mainBridge.bridge,
                data = it.toJson()
            )
        }
    }
}
