/*
 * Relays a local push notification from the VAS web view: the JSON string is parsed into a DTO,
 * turned back into JSON and handed to NativeJsBridge.
 */
package at.privatra.sdk.bluecodesdk.features.webview.vas

import at.privatra.sdk.bluecodesdk.rust.NativeJsBridge
import at.privatra.sdk.bluecodesdk.rust.dtos.LocalPushNotificationDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.tryFromJsonToClass
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

internal class SetLocalPushNotificationFromVas(
    private val json: String,
    private val model: VasWebViewViewModel
) {
    suspend fun execute() {
        // When parsing returns null, nothing is sent; only the fields the DTO holds reach the
        // bridge after re-serializing.
        json.tryFromJsonToClass(LocalPushNotificationDto::class.java)?.let {
            NativeJsBridge.setLocalPushNotificationFromVas(
                bridge = model.bridgeEventHandler.mainBridge.bridge,
                data = it.toJson()
            )
        }
    }
}
